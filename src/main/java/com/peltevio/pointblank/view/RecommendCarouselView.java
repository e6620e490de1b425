/*
 * Abstract carousel that inflates a fixed layout into itself, shows up to three subclass-made rows
 * for a paged list, and refills a slot from the remaining items when a row is slid away.
 * updateData has to run before replaceView, because the refill reads data and currentPos, the
 * count of list items turned into rows so far. When the list is null or empty, or the last row is
 * removed with nothing left to add, only the content container is hidden and the optional
 * HideCallback is told.
 */
package com.peltevio.pointblank.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.paging.PgList;

/**
 * T1 is the row view type returned by createRow; T2 is the item type of the paged list.
 */
public abstract class RecommendCarouselView<T1 extends View, T2> extends FrameLayout {

    @Bind(R.id.header_tv)
    TextView headerText;

    @Bind(R.id.hide_btn)
    View hideBtn;

    @Bind(R.id.see_more_btn)
    View seeMoreBtn;

    @Bind(R.id.users_container)
    LinearLayout usersContainer;

    @Bind(R.id.progress_bar)
    ProgressBar progress;

    @Bind(R.id.content_container)
    public ViewGroup contentContainer;

    HideCallback hideCallback;

    /**
     * Set only by updateData when the list is non-empty; addViewAnimated reads it, so it is null
     * until then.
     */
    PgList<T2> data;

    /**
     * After updateData with a five-item list this is 3, and each refill adds one, so createRow
     * runs at most once per list item between updateData calls.
     */
    int currentPos = 0;

    public RecommendCarouselView(Context context) {
        this(context, null);
    }

    public RecommendCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Usable only on API 21 and later, where the four-argument FrameLayout constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecommendCarouselView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflation comes before binding because the bound ids are looked up among the children the
     * inflate call adds to this view.
     */
    protected void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.rec_users_carousel_view, this);
        ButterKnife.bind(this);
    }

    /**
     * Finds toReplace among the container's children and starts its slide-out with its index, so
     * the refill lands in the same slot; a view that is not a child is ignored. Removal waits for
     * the animation, so indices do not shift while the loop runs.
     */
    protected void replaceView(View toReplace){
        for(int i = 0; i < usersContainer.getChildCount(); ++i){
            View v = usersContainer.getChildAt(i);
            if(v.equals(toReplace)){
                removeViewAnimated(toReplace, i);
            }
        }
    }

    private void removeViewAnimated(final View view, final int pos){
        // Slides the row left by the container's width over 200 ms; fill-after keeps it off-screen
        // until it is removed.
        TranslateAnimation anim = new TranslateAnimation(0 , -usersContainer.getWidth(), 0, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the removal and refill to a later main-thread pass instead of
                // changing the children inside the animation-end callback.
                usersContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        usersContainer.removeView(view);
                        boolean added = addViewAnimated(pos);
                        // The carousel hides only when nothing could be added and no rows remain;
                        // with three items all shown, the third removal empties it.
                        if (! added && usersContainer.getChildCount() == 0){
                            hideCarousel();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(anim);
    }

    private boolean addViewAnimated(int pos){
        // Check if there are any more positions to put in
        boolean addedView = false;
        // Refills only while unshown items remain: with five items and currentPos 3, the next two
        // removals get replacements and later ones do not.
        if (currentPos < data.getData().size()){
            T1 rowView = createRow();
            ++currentPos;
            // Inserting at pos puts the new row where the removed one was.
            usersContainer.addView(rowView, pos);
            addedView = true;
            // Set up animation info
            TranslateAnimation animRight = new TranslateAnimation(usersContainer.getWidth(), 0, 0, 0);
            animRight.setDuration(200);
            animRight.setFillAfter(true);

            animRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    usersContainer.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            rowView.startAnimation(animRight);
        }
        return addedView;
    }

    /**
     * Hides only contentContainer, not this view, then notifies the callback if one is set.
     */
    protected void hideCarousel() {
        contentContainer.setVisibility(GONE);
        if(hideCallback != null){
            hideCallback.onHide();
        }
    }

    /**
     * During each call currentPos holds the index of the list item the new row is for, since both
     * callers increment it only afterwards.
     */
    protected abstract T1 createRow();

    /**
     * Called from the hide button listener that updateData installs.
     */
    protected abstract void onHideClicked();

    protected abstract void onMoreClicked();

    @NonNull
    protected abstract String getHeaderString();

    public void setHideCallback(HideCallback callback) {
        this.hideCallback = callback;
    }

    /**
     * For a non-null, non-empty list it stores the list, sets the header, wires both buttons,
     * replaces any existing rows with up to three new ones and swaps the progress bar for the
     * rows; otherwise it hides the carousel. Listeners are reassigned on every call.
     */
    public void updateData(final PgList<T2> pgList) {
        if (pgList != null && !pgList.getData().isEmpty()) {
            data = pgList;
            headerText.setText(getHeaderString());

            seeMoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreClicked();
                }
            });

            hideBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHideClicked();
                }
            });

            usersContainer.removeAllViews();
            // The loop counts with the currentPos field, so it stops at the smaller of 3 and the
            // list size, e.g. 2 for a two-item list, which is where later refills continue.
            for(currentPos = 0; currentPos < 3 && currentPos < pgList.getData().size(); ++currentPos){
                T1 v = createRow();
                usersContainer.addView(v);
            }
            usersContainer.setVisibility(VISIBLE);
            progress.setVisibility(GONE);
        } else {
            hideCarousel();
        }
    }

    /**
     * Lets the owner react when the carousel hides its content.
     */
    public interface HideCallback{
        void onHide();
    }

}
