package com.peltevio.pointblank.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.pointblank.BuildConfig;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.PhotoViewActivity;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.exception.NullPathException;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.TextWrapper;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.sticker.Sticker;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Static helpers shared by the screens: toasts and snackbars, keyboard, screen sizes, device and
 * locale facts, dates and counts as display strings, link spans, and local media files.
 */
public class Utilities {

    /**
     * Colour resources for the swipe-to-refresh spinners.
     */
    public static final int[] loadingColors = {R.color.primary, R.color.primary_pale, R.color.secondary_pale};

    /**
     * Every temporary file this class creates starts with this prefix, so deleteTempFiles can
     * tell them apart.
     */
    private static final String TEMP_FILE_PREFIX = "TEMP_";

    /**
     * Photos are scaled so that neither side exceeds this before upload.
     */
    private static final int MAX_UPLOAD_IMAGE_SIZE = 1280;

    private static final String DEVICE_ID_KEY = "DEVICE_ID";

    /**
     * ISO 8601 date and time: "2016-05-04T13:20:05.123Z", "2016-05-04T13:20:05+02:00" or
     * "2016-05-04 13:20:05". A time without a zone is read as UTC.
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * Check marks that would imitate the verified badge next to a name.
     */
    private static final Pattern TICK_EMOJIS = Pattern.compile("[\\u2611\\u2705\\u2713\\u2714\\x{1F5F8}]\\uFE0F?");

    public interface ImageSetCallback {
        void onImageSet(Bitmap bitmap);
    }

    public interface LinkCallback {
        void onClick(Link link);
    }

    // ---- toasts, snackbars, keyboard

    /**
     * Shows the toast near the top of the screen instead of the bottom.
     */
    public static void showToastAtTop(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dpToPx(64));
        toast.show();
    }

    /**
     * A toast for developers; release builds show nothing. Safe to call from any thread.
     */
    public static void showDebugToast(final String text) {
        if (BuildConfig.DEBUG) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PointBlankApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Short snackbar on the error colour, with its text centred.
     */
    public static void showErrorSnackbar(Context context, View container, String message) {
        if (container == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_SHORT);
        View snackBarRootView = snackbar.getView();
        snackBarRootView.setBackgroundColor(ContextCompat.getColor(context, R.color.error_dark_color));
        TextView snackBarTextView = (TextView) snackBarRootView.findViewById(R.id.snackbar_text);
        if (snackBarTextView != null) {
            snackBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_4));
            snackBarTextView.setGravity(Gravity.CENTER);
        }
        snackbar.show();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Posted, because a SwipeRefreshLayout that is not laid out yet ignores setRefreshing(true).
     * The spinner is only turned on while the adapter is still loading when the post runs.
     */
    public static void setRefreshing(final SwipeRefreshLayout layout, final boolean refreshing, final PgListAdapter<?> adapter) {
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing && (adapter == null || adapter.isLoading()));
            }
        });
    }

    // ---- screen sizes

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Screen width in density-independent pixels.
     */
    public static int getDPWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // ---- device, user and locale

    /**
     * The Android id. Where the device has none, a random id is made once and kept in prefs.
     */
    public static String getDeviceID() {
        String id = Settings.Secure.getString(PointBlankApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            id = PrefManager.getInstance().getPrefString(DEVICE_ID_KEY, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                PrefManager.getInstance().setPref(DEVICE_ID_KEY, id);
            }
        }
        return id;
    }

    /**
     * The version code of the installed app; 0 if the package cannot be read.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Handled Error");
            return 0;
        }
    }

    /**
     * Two-letter language code of the device, such as "en".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Two-letter country code, upper case: the SIM's country, else the network's, else the
     * locale's.
     */
    public static String getCountryCode() {
        String country = null;
        TelephonyManager tm = (TelephonyManager) PointBlankApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    public static boolean isUserInUS() {
        return "US".equals(getCountryCode());
    }

    /**
     * A session cookie for the API counts as being logged in.
     */
    public static boolean isLoggedIn() {
        return PointBlankApplication.getInstance().hasCookie();
    }

    public static boolean isMe(String userId) {
        return userId != null && userId.equals(PrefManager.getInstance().getMyUserID());
    }

    /**
     * Matches the signed-in user by id, or by the stored username ignoring case.
     */
    public static boolean isMe(IProfile profile) {
        if (profile == null) {
            return false;
        }
        if (isMe(profile.getUserID())) {
            return true;
        }
        String username = PrefManager.getInstance().getPrefString(PrefManager.Keys.USERNAME, "");
        return !username.isEmpty() && username.equalsIgnoreCase(profile.getUsername());
    }

    /**
     * Whether the interval has passed since the time stored under the key, which holds the
     * epoch milliseconds of the last fetch. A missing key always allows a fetch.
     */
    public static boolean shouldFetch(String prefKey, long intervalMs) {
        long lastFetch = PrefManager.getInstance().getPrefLong(prefKey, 0L);
        return System.currentTimeMillis() - lastFetch >= intervalMs;
    }

    /**
     * "+1 (555) 123-4567" style: the country's dialling code, then the number formatted for that
     * country.
     */
    public static String getFormattedPhoneNumber(CountryCode code, String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        if (code == null) {
            return phoneNumber;
        }
        String formatted = PhoneNumberUtils.formatNumber(phoneNumber, code.getCountry());
        return "+" + code.getCode() + " " + (formatted != null ? formatted : phoneNumber);
    }

    /**
     * Turns the Gson-mapped profile into the JSON-backed one. Both read the same keys, except that
     * the JSON-backed one keeps its photo as a plain URL.
     */
    public static Profile transformProfile(ProfileV2 profile) {
        try {
            JSONObject json = new JSONObject(new Gson().toJson(profile));
            json.remove("photo");
            if (profile.getProfilePhoto() != null) {
                json.put("photo", profile.getProfilePhoto().getDefaultURL());
            }
            return new Profile(json);
        } catch (JSONException e) {
            Timber.e(e, "Handled Error");
            return null;
        }
    }

    // ---- text

    /**
     * Runs of spaces and tabs become one space, and more than two line breaks in a row become two.
     */
    public static String limitWhitespace(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[ \\t\\x0B\\f]+", " ")
                .replaceAll("(\\r?\\n){3,}", "\n\n");
    }

    /**
     * Removes check-mark emojis, so a name cannot fake the verified badge.
     */
    public static String skipTickEmojis(String name) {
        if (name == null) {
            return null;
        }
        return TICK_EMOJIS.matcher(name).replaceAll("").trim();
    }

    /**
     * Counts arrive as display strings. A plain number goes up by one; a missing count counts as
     * 0; any other text (such as "1.2k") is returned unchanged.
     */
    public static String getIncrementedDisplayString(String count) {
        if (count == null || count.trim().isEmpty()) {
            return "1";
        }
        try {
            return String.valueOf(Long.parseLong(count.trim()) + 1);
        } catch (NumberFormatException e) {
            return count;
        }
    }

    /**
     * Like getIncrementedDisplayString, one down, never below 0.
     */
    public static String getDecrementedDisplayString(String count) {
        if (count == null || count.trim().isEmpty()) {
            return "0";
        }
        try {
            long value = Long.parseLong(count.trim());
            return String.valueOf(value > 0 ? value - 1 : 0);
        } catch (NumberFormatException e) {
            return count;
        }
    }

    /**
     * Media duration as "m:ss", or "h:mm:ss" from an hour up.
     */
    public static String getDurationString(Context context, int durationMs) {
        int totalSeconds = Math.max(durationMs, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Whether a topic in the collection has this name, ignoring case.
     */
    public static boolean containsTopicByName(Collection<Topic> topics, String name) {
        if (topics == null || name == null) {
            return false;
        }
        for (Topic topic : topics) {
            if (topic != null && name.equalsIgnoreCase(topic.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every topic with the same name as the given one, ignoring case.
     */
    public static void removeTopicByName(Collection<Topic> topics, Topic topic) {
        if (topics == null || topic == null || topic.getName() == null) {
            return;
        }
        Iterator<Topic> iterator = topics.iterator();
        while (iterator.hasNext()) {
            Topic t = iterator.next();
            if (t != null && topic.getName().equalsIgnoreCase(t.getName())) {
                iterator.remove();
            }
        }
    }

    // ---- dates

    /**
     * Epoch milliseconds of an ISO 8601 date; 0 when it is missing or cannot be read.
     */
    public static long parseISODate(String isoDate) {
        if (isoDate == null) {
            return 0;
        }
        Matcher m = ISO_DATE.matcher(isoDate.trim());
        if (!m.lookingAt()) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), m.group(6) != null ? Integer.parseInt(m.group(6)) : 0);
        long time = calendar.getTimeInMillis();
        if (m.group(7) != null) {
            // Only the first three digits of the fraction are milliseconds.
            String fraction = (m.group(7) + "00").substring(0, 3);
            time += Integer.parseInt(fraction);
        }
        String zone = m.group(8);
        if (zone != null && !"Z".equals(zone)) {
            String digits = zone.substring(1).replace(":", "");
            int offsetMinutes = Integer.parseInt(digits.substring(0, 2)) * 60
                    + (digits.length() >= 4 ? Integer.parseInt(digits.substring(2, 4)) : 0);
            time -= (zone.charAt(0) == '-' ? -offsetMinutes : offsetMinutes) * 60000L;
        }
        return time;
    }

    /**
     * "5 minutes ago", "Yesterday", "Mar 3" and the like, in the device language. A time ahead
     * of the device clock reads as now.
     */
    public static String getTimeAgoDate(Context context, String isoDate) {
        long time = parseISODate(isoDate);
        if (time == 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.SECOND_IN_MILLIS).toString();
    }

    /**
     * Compact age for dense rows: "now", "5m", "3h", "2d", "4w", "1y".
     */
    public static String getShortTimeAgoDate(Context context, String isoDate) {
        long time = parseISODate(isoDate);
        if (time == 0) {
            return "";
        }
        long age = Math.max(System.currentTimeMillis() - time, 0);
        if (age < DateUtils.MINUTE_IN_MILLIS) {
            return "now";
        } else if (age < DateUtils.HOUR_IN_MILLIS) {
            return age / DateUtils.MINUTE_IN_MILLIS + "m";
        } else if (age < DateUtils.DAY_IN_MILLIS) {
            return age / DateUtils.HOUR_IN_MILLIS + "h";
        } else if (age < DateUtils.WEEK_IN_MILLIS) {
            return age / DateUtils.DAY_IN_MILLIS + "d";
        } else if (age < DateUtils.YEAR_IN_MILLIS) {
            return age / DateUtils.WEEK_IN_MILLIS + "w";
        }
        return age / DateUtils.YEAR_IN_MILLIS + "y";
    }

    /**
     * Time of a chat message: "13:05" or "1:05 PM", with the date in front when it is not today.
     */
    public static String getTimeStamp(String isoDate, boolean military) {
        long time = parseISODate(isoDate);
        if (time == 0) {
            return "";
        }
        String pattern = military ? "H:mm" : "h:mm a";
        if (!DateUtils.isToday(time)) {
            pattern = "MMM d, " + pattern;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    // ---- link spans

    /**
     * Shows the text with each of its links (mentions, hashtags, topics, URLs) as a coloured,
     * tappable range that opens what the link points to. A tap elsewhere on the text goes to
     * onClickListener when one is given; without one, the tap reaches the views underneath.
     */
    public static void setupHashTagsAndMentions(Context context, TextView textView, String text, List<Link> links,
                                                View.OnClickListener onClickListener) {
        applyLinks(context, textView, text, links, LinkUtils.SourceType.MENTION_AND_HASHTAG, null);
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Header lines: the text in the given colour (such as "ff0000" or "#ff0000"; null keeps the
     * current one) with its links tappable.
     */
    public static void setupLinks(Context context, TextView textView, String text, String textColor, List<Link> links) {
        setTextColor(textView, textColor);
        applyLinks(context, textView, text, links, LinkUtils.SourceType.HEADER, null);
    }

    /**
     * Like the other setupLinks, for text that carries its own colour; the callback hears of each
     * tapped link before it opens.
     */
    public static void setupLinks(Context context, TextView textView, TextWrapper text, List<Link> links, LinkCallback callback) {
        if (text == null) {
            textView.setText("");
            return;
        }
        setTextColor(textView, text.getTextColor());
        applyLinks(context, textView, text.getText(), links, LinkUtils.SourceType.NONE, callback);
    }

    /**
     * Each name found in the text gets its click and colour spans; a name that does not occur is
     * skipped.
     */
    public static Spannable createNameColorClickableSpan(String text,
                                                         String name1, ClickableSpan clickableSpan1, ForegroundColorSpan colorSpan1,
                                                         String name2, ClickableSpan clickableSpan2, ForegroundColorSpan colorSpan2) {
        SpannableString spannable = new SpannableString(text);
        setNameSpans(spannable, text, name1, clickableSpan1, colorSpan1);
        setNameSpans(spannable, text, name2, clickableSpan2, colorSpan2);
        return spannable;
    }

    private static void setNameSpans(SpannableString spannable, String text, String name, ClickableSpan clickableSpan,
                                     ForegroundColorSpan colorSpan) {
        int start = name != null ? text.indexOf(name) : -1;
        if (start < 0 || name.isEmpty()) {
            return;
        }
        int end = start + name.length();
        if (clickableSpan != null) {
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (colorSpan != null) {
            spannable.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void setTextColor(TextView textView, String color) {
        if (color == null || color.isEmpty()) {
            return;
        }
        try {
            textView.setTextColor(Color.parseColor(color.charAt(0) == '#' ? color : "#" + color));
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Handled Error");
        }
    }

    /**
     * The links' indices are character offsets into the text; a link whose range does not fit
     * the text is left out.
     */
    private static void applyLinks(Context context, TextView textView, String text, List<Link> links,
                                   final LinkUtils.SourceType sourceType, final LinkCallback callback) {
        if (text == null) {
            textView.setText("");
            return;
        }
        if (links == null || links.isEmpty()) {
            textView.setText(text);
            return;
        }
        int defaultColor = ContextCompat.getColor(context, R.color.primary);
        SpannableString spannable = new SpannableString(text);
        for (final Link link : links) {
            if (link == null || link.getIndices() == null) {
                continue;
            }
            int start = link.getIndices().getStart();
            int end = link.getIndices().getEnd();
            if (start < 0 || end > text.length() || start >= end) {
                continue;
            }
            int color = defaultColor;
            String linkColor = link.getLinkColor();
            if (linkColor != null && !linkColor.isEmpty()) {
                try {
                    color = Color.parseColor(linkColor.charAt(0) == '#' ? linkColor : "#" + linkColor);
                } catch (IllegalArgumentException e) {
                    Timber.e(e, "Handled Error");
                }
            }
            final int spanColor = color;
            spannable.setSpan(new PBClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callback != null) {
                        callback.onClick(link);
                    }
                    Intent intent = LinkUtils.parseLink(widget.getContext(), link.getLink(), sourceType);
                    if (intent != null) {
                        if (!(widget.getContext() instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        widget.getContext().startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(spanColor);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setOnTouchListener(LINK_TOUCH_LISTENER);
    }

    /**
     * Takes only the touches that land on a link, so the rest of the text keeps behaving as
     * before (its own click listener, or the row underneath). A movement method would make the
     * whole text view swallow every tap.
     */
    private static final View.OnTouchListener LINK_TOUCH_LISTENER = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!(v instanceof TextView)) {
                return false;
            }
            TextView widget = (TextView) v;
            CharSequence text = widget.getText();
            Layout layout = widget.getLayout();
            int action = event.getActionMasked();
            if (!(text instanceof Spanned) || layout == null
                    || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
                return false;
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                return false;
            }
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
            if (spans.length == 0) {
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                spans[0].onClick(widget);
            }
            return true;
        }
    };

    // ---- media

    /**
     * A Uri for a drawable resource of this app, in the "res" form that the Fresco image views
     * load: "res://<package>/<id>".
     */
    public static Uri resIdToUri(int resId) {
        return Uri.parse("res://" + PointBlankApplication.getInstance().getPackageName() + "/" + resId);
    }

    public static boolean isGif(Context context, Uri uri) {
        String mime = getMimeType(context, uri);
        return "image/gif".equals(mime);
    }

    public static boolean isVideo(Context context, Uri uri) {
        String mime = getMimeType(context, uri);
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isImageOrGif(Context context, Uri uri) {
        String mime = getMimeType(context, uri);
        return mime != null && mime.startsWith("image/");
    }

    public static boolean isNonGifImage(Context context, Uri uri) {
        return isImageOrGif(context, uri) && !isGif(context, uri);
    }

    /**
     * The type the content provider reports, else the type of the file extension.
     */
    private static String getMimeType(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String mime = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            mime = context.getContentResolver().getType(uri);
        }
        if (mime == null) {
            mime = getMimeTypeFromName(uri.getPath());
        }
        return mime != null ? mime.toLowerCase(Locale.US) : null;
    }

    private static String getMimeTypeFromName(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return null;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "gif":
                return "image/gif";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "webm":
                return "video/webm";
            case "mkv":
                return "video/x-matroska";
            case "mov":
                return "video/quicktime";
            default:
                return null;
        }
    }

    /**
     * A file path for the Uri. Content the provider does not expose as a file is copied into a
     * temporary file first (removed by deleteTempFiles). Null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // Providers without a _data column may throw here; the copy below still works.
            Timber.e(e, "Handled Error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String mime = context.getContentResolver().getType(uri);
        String suffix = "image/gif".equals(mime) ? ".gif"
                : mime != null && mime.startsWith("video/") ? ".mp4"
                : ".jpg";
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File copy;
            OutputStream out;
            try {
                copy = File.createTempFile(TEMP_FILE_PREFIX + System.currentTimeMillis() + "_", suffix, getTempDir(context));
                out = new FileOutputStream(copy);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            Timber.e(e, "Handled Error");
            return null;
        }
    }

    /**
     * App-private pictures folder on external storage, which a camera app can write to; the cache
     * folder when there is no external storage.
     */
    private static File getTempDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File createTempImageFile(Context context) throws IOException {
        return File.createTempFile(TEMP_FILE_PREFIX + System.currentTimeMillis() + "_", ".jpg", getTempDir(context));
    }

    /**
     * Removes every temporary file this class made: camera captures, copies and scaled photos.
     */
    public static void deleteTempFiles(Context context) {
        File[] files = getTempDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(TEMP_FILE_PREFIX) && !file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * Starts the camera with a new temporary file as its output and returns that file's Uri; the
     * photo is there once the fragment gets its result. Null when no camera app or no file.
     */
    public static Uri dispatchTakePictureIntent(Fragment fragment, int requestCode) {
        Context context = fragment.getActivity();
        if (context == null) {
            return null;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        File photoFile;
        try {
            photoFile = createTempImageFile(context);
        } catch (IOException e) {
            Timber.e(e, "Handled Error");
            return null;
        }
        Uri uri = Uri.fromFile(photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(takePictureIntent, requestCode);
        return uri;
    }

    /**
     * The picked or captured image: a picker returns its Uri in the data, the camera writes to
     * the Uri it was given. Null when the user cancelled.
     */
    public static Uri getUriFromActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Uri captureUri) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        return captureUri;
    }

    /**
     * A JPEG copy of the photo, upright and no larger than MAX_UPLOAD_IMAGE_SIZE on either side.
     * Null when the photo cannot be read or written.
     */
    public static File scaleImage(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (path == null) {
            return null;
        }
        Bitmap bitmap = decodeUpright(path, MAX_UPLOAD_IMAGE_SIZE, MAX_UPLOAD_IMAGE_SIZE);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_UPLOAD_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        try {
            File file = File.createTempFile(TEMP_FILE_PREFIX + System.currentTimeMillis() + "_", ".jpg", getTempDir(context));
            OutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
                    return null;
                }
            } finally {
                out.close();
                bitmap.recycle();
            }
            return file;
        } catch (IOException e) {
            Timber.e(e, "Handled Error");
            return null;
        }
    }

    /**
     * Decodes the photo at about the screen's size, turned as its EXIF orientation says.
     */
    public static void setImageWithCorrectOrientation(Context context, Uri uri, ImageView imageView) throws NullPathException {
        String path = getPath(context, uri);
        if (path == null) {
            throw new NullPathException();
        }
        Bitmap bitmap = decodeUpright(path, getScreenWidth(), getScreenHeight());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Like setImageWithCorrectOrientation; a zoomable view shows the cover filling its width, so
     * it can be dragged up and down to pick the part that shows.
     */
    public static void setCoverImageWithCorrectOrientation(Context context, Uri uri, ImageView imageView) throws NullPathException {
        if (imageView instanceof ImageViewTouchBase) {
            ((ImageViewTouchBase) imageView).setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH);
        }
        setImageWithCorrectOrientation(context, uri, imageView);
    }

    /**
     * Loads the picture decoded at no more than the given size, which keeps large photos from
     * filling the memory.
     */
    public static void resizeAndDisplayPhoto(Uri uri, SimpleDraweeView imageView, int width, int height) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .setAutoRotateEnabled(true)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(imageView.getController())
                .setImageRequest(request)
                .build();
        imageView.setController(controller);
    }

    /**
     * Shows a cover photo cropped to the view with the point at offset percent of the image's
     * height in the middle, as the cover editor stored it. The callback, when given, gets the
     * bitmap once it is shown (null for animated images).
     */
    public static void setImageUrlWithOffset(Context context, SimpleDraweeView imageView, String url, int offset,
                                             final ImageSetCallback callback) {
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, Math.max(0, Math.min(100, offset)) / 100f));
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(imageView.getController())
                .setUri(Uri.parse(url))
                .setControllerListener(callback == null ? null : new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        callback.onImageSet(imageInfo instanceof CloseableStaticBitmap
                                ? ((CloseableStaticBitmap) imageInfo).getUnderlyingBitmap() : null);
                    }
                })
                .build();
        imageView.setController(controller);
    }

    /**
     * Opens the full-screen photo viewer.
     */
    public static void showFullScreenPhoto(Context context, String url) {
        PhotoViewActivity.launchActivity(context, url);
    }

    private static Bitmap decodeUpright(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int rotation = getExifRotation(path);
        // Sides swap for a photo stored sideways.
        int width = rotation % 180 == 0 ? options.outWidth : options.outHeight;
        int height = rotation % 180 == 0 ? options.outHeight : options.outWidth;
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int getExifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- stickers

    /**
     * The stickers are the drawables named sticker_1, sticker_2, ... in order, up to the first
     * number that is missing. The drawable name is the sticker's item.
     */
    public static List<Sticker> loadStickers() {
        List<Sticker> stickers = new ArrayList<>();
        Context context = PointBlankApplication.getInstance();
        for (int i = 1; ; i++) {
            String name = "sticker_" + i;
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId == 0) {
                break;
            }
            stickers.add(new Sticker(name, resId));
        }
        return stickers;
    }

    /**
     * One thumbnail for each sticker of loadStickers, at the same index: the drawable
     * sticker_N_thumb, or the sticker itself when there is no such drawable.
     */
    public static List<Sticker> loadStickerThumbnails() {
        List<Sticker> thumbnails = new ArrayList<>();
        Context context = PointBlankApplication.getInstance();
        for (Sticker sticker : loadStickers()) {
            int resId = context.getResources().getIdentifier(sticker.getItem() + "_thumb", "drawable", context.getPackageName());
            thumbnails.add(new Sticker(sticker.getItem(), resId != 0 ? resId : sticker.getResID()));
        }
        return thumbnails;
    }
}
