/*
 * Shows a profile picture in a frame layout inflated from profile_photo_view, with an
 * explicit-content mask and a verified badge drawn over it. The constructor reads two styled
 * attributes and, when a border colour is set, makes the image a circle with a border. setProfile
 * picks between the profile's small thumbnail and a fallback drawable and sets the overlays to
 * match. setPhotoURL and setImageURI load an image directly. The last profile and URL passed in
 * are kept in fields.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class ProfilePhotoView extends FrameLayout {

    IProfile profile;
    String pictureUrl;
    final boolean border;
    private int borderColor;

    public ProfilePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The reads below use positions 0 and 1 in the ProfilePhotoView styleable array, so
        // reordering that array's attributes changes which value each read gets.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ProfilePhotoView,
                0, 0);

        try {
            border = a.getBoolean(0, false);
            borderColor = a.getColor(1, -1);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle();
        }

        // The layout has to be inflated before the drawee view can be found and given rounding
        // params.
        LayoutInflater.from(context).inflate(R.layout.profile_photo_view, this);
        // The default -1 from getColor means that when no colour attribute is given, the layout's
        // own hierarchy is left unchanged.
        if(borderColor != -1) {
            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setBorder(borderColor, 5);
            ((CustomSimpleDraweeView)findViewById(R.id.profilePhoto_imageView)).getHierarchy().setRoundingParams(roundingParams);
        }
    }

    public void setImageURI(Uri uri) {
        ((SimpleDraweeView) findViewById(R.id.profilePhoto_imageView)).setImageURI(uri);
    }

    public SimpleDraweeView getImageView() {
        return (SimpleDraweeView) findViewById(R.id.profilePhoto_imageView);
    }

    public void setProfile(IProfile prof) {
        profile = prof;
        // The thumbnail branch needs a non-null profile, photo and small thumbnail URL, and the
        // URL must be non-empty. For example, a verified profile whose photo has an empty URL goes
        // to the else branch: the fallback drawable, no mask, and the badge shown.
        if (profile != null && profile.getProfilePhoto() != null && profile.getProfilePhoto().getSmallThumbnailURL() != null && !profile.getProfilePhoto().getSmallThumbnailURL().isEmpty()) {
            ((CustomSimpleDraweeView) findViewById(R.id.profilePhoto_imageView)).setCustomImageURI(profile.getProfilePhoto());

            boolean showExplicitMask = profile.getIsExplicit();
            findViewById(R.id.explicit_image_mask).setVisibility(showExplicitMask ? VISIBLE : GONE);
            // prof and profile are the same object here, so this matches the verification check in
            // the else branch.
            findViewById(R.id.verified_badge).setVisibility(!(prof).getIsVerified() ? GONE : VISIBLE);
        } else {

            findViewById(R.id.explicit_image_mask).setVisibility(GONE);
            findViewById(R.id.verified_badge).setVisibility(profile != null && profile.getIsVerified() ? VISIBLE : GONE);
            ((SimpleDraweeView) findViewById(R.id.profilePhoto_imageView)).setImageURI(Utilities.resIdToUri(R.drawable.anonymous_kiwi));
        }
    }

    /**
     * Only the field and the image are reset; the mask and badge keep whatever visibility the last
     * setProfile call gave them.
     */
    public void emptyProfile() {
        this.profile = null;
        ((SimpleDraweeView) findViewById(R.id.profilePhoto_imageView)).setImageURI(Utilities.resIdToUri(R.drawable.anonymous_kiwi));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void recycle() {
    }

    public void setPhotoURL(String pictureURL) {
        this.pictureUrl = pictureURL;
        // A null URL is stored, but the image currently shown is left in place.
        if (pictureURL != null) {
            ((SimpleDraweeView) findViewById(R.id.profilePhoto_imageView)).setImageURI(Uri.parse(pictureURL));
        }
    }

    public IProfile getProfile() {
        return profile;
    }

    public void clearImageView() {
        ((SimpleDraweeView) findViewById(R.id.profilePhoto_imageView)).setImageBitmap(null);
    }
}
