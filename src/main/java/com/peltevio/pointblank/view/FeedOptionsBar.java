/*
 * Horizontal bar of feed actions: an answer button plus like, share and comment icons. The single
 * init, reached from every constructor, inflates the layout, binds views, and reads up to three
 * optional XML attributes. Those attributes set the answer label, a shared icon size, and a
 * condensed mode that pushes the like and share groups to the bar's edges instead of centring
 * them. After construction, only the answer label can be changed.
 */
package com.peltevio.pointblank.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class FeedOptionsBar extends LinearLayout {

    @Bind(R.id.feed_answer_button)
    TextView answerButton;

    @Bind(R.id.feed_icon_like)
    ImageView likeIcon;
    @Bind(R.id.feed_icon_share)
    ImageView shareIcon;
    @Bind(R.id.feed_icon_comment)
    ImageView commentIcon;

    @Bind(R.id.feed_like_container)
    LinearLayout likeContainer;
    @Bind(R.id.feed_share_container)
    LinearLayout shareContainer;

    /**
     * Label from XML; null when the attribute or the attrs set is absent, in which case the
     * default label is used.
     */
    private String answerButtonText;
    /**
     * Pixel size applied to both width and height of all three icons.
     */
    private int iconSize;
    private boolean condensed;

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_feed_options_bar, this, true);

        setOrientation(HORIZONTAL);
        ButterKnife.bind(this, this);
        // The dimension resource is the fallback size when no attribute overrides it.
        int size = context.getResources().getDimensionPixelSize(R.dimen.kiwi_icon_size);
        iconSize = size;
        String answerText = context.getResources().getString(R.string.answer_verb);

        // attrs is null when built from code through the one-argument constructor, so the defaults
        // above are kept.
        if (attrs != null) {
            final TypedArray a = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.FeedOptionsBar,0,0);

            // indices: 0 = answer button text, 1 = icon size, 2 = condensed
            try {
                answerButtonText = a.getString(0);
                // An unset size attribute falls back to the resource size, e.g. 24dp on a
                // density-2 screen gives 48 px either way.
                iconSize = a.getDimensionPixelSize(1, size);
                condensed = a.getBoolean(2, false);
            } finally {
                // recycle in finally returns the TypedArray to the pool even if a read throws.
                a.recycle();
            }
        }

        // Condensed: like hugs the start edge and share the end edge; otherwise both are centred
        // in their containers.
        likeContainer.setGravity(condensed ? Gravity.START : Gravity.CENTER);
        shareContainer.setGravity(condensed ? Gravity.END : Gravity.CENTER);

        // Layout params are edited in place before the first layout pass, so no extra
        // requestLayout is needed.
        commentIcon.getLayoutParams().height = iconSize;
        commentIcon.getLayoutParams().width = iconSize;

        likeIcon.getLayoutParams().height = iconSize;
        likeIcon.getLayoutParams().width = iconSize;

        shareIcon.getLayoutParams().height = iconSize;
        shareIcon.getLayoutParams().width = iconSize;

        // An empty XML label counts as missing and falls back to the answer_verb string.
        answerText = TextUtils.isEmpty(answerButtonText) ? answerText : answerButtonText;
        answerButton.setText(answerText);
    }

    public FeedOptionsBar(Context context) {
        // Every constructor chains to one that calls init, so setup runs exactly once.
        this(context, null);
    }

    public FeedOptionsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedOptionsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Only callable on API 21 and above, where the four-argument LinearLayout constructor exists.
     */
    @TargetApi(21)
    public FeedOptionsBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Overrides the label chosen in init, using a string resource.
     */
    public void setAnswerButtonText(@StringRes int resourceId) {
        answerButton.setText(resourceId);
    }
}
