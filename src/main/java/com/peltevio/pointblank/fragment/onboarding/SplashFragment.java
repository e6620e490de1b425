/*
 * Builds one page of the intro pager: newInstance stores the page number in the arguments, and
 * onCreateView reads it back and configures the same layout differently for each page. Page 0
 * shows only the title and logo, page 1 shows both text bubbles with a question and an answer, and
 * page 2 shows only the bottom text with its bubble background cleared; other numbers keep the
 * layout as inflated.
 */
package com.peltevio.pointblank.fragment.onboarding;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;

public class SplashFragment extends AbstractPointBlankFragment {

    /**
     * Read from the arguments in onCreateView, defaulting to 0 when the key is absent, so a
     * recreated fragment shows the same page.
     */
    private int position;
    private Bundle args;
    private ImageView mImageView;

    private TextView mTextTop;
    private TextView mTextBottom;
    private View mBubbleTop;
    private View mBubbleBottom;
    private View mTitleText;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static SplashFragment newInstance(int position) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putInt(BundleKeys.POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so the page
     * number travels only in the arguments bundle.
     */
    public SplashFragment() {
    }

    /**
     * Starts the image's frame animation if it is not already running; the image's background must
     * be an AnimationDrawable or the cast throws.
     */
    private Runnable mAnimImage = new Runnable() {
        @Override
        public void run() {
            AnimationDrawable anim = (AnimationDrawable) mImageView.getBackground();
            if (!anim.isRunning())
                anim.start();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_splash, container, false);
        // Requires the arguments bundle that newInstance sets.
        args = getArguments();
        position = args.getInt(BundleKeys.POSITION, 0);
        mImageView = (ImageView) rootView.findViewById(R.id.splash_graphic);
        mTextTop = (TextView) rootView.findViewById(R.id.splash_text_top);
        mTextBottom = (TextView) rootView.findViewById(R.id.splash_text_bottom);
        mBubbleTop = rootView.findViewById(R.id.bubble_top);
        mBubbleBottom = rootView.findViewById(R.id.bubble_bottom);
        mTitleText = rootView.findViewById(R.id.title_tv);

        // Each case sets visibility on all views it uses, so a page never depends on what another
        // page left behind.
        switch (position) {
            case 0:
                mTextTop.setVisibility(View.GONE);
                mBubbleTop.setVisibility(View.GONE);

                mTextBottom.setVisibility(View.GONE);
                mBubbleBottom.setVisibility(View.GONE);

                mTitleText.setVisibility(View.VISIBLE);

                mImageView.setImageResource(R.drawable.kiwi_logo_onboarding);
                break;
            case 1:
                //do chatter stuff
                mImageView.setImageResource(R.drawable.kiwi_intro_screen_2_00089);
                // Page 1 sets the bubble background on the bottom text and page 2 clears it, so
                // each page sets the background it needs.
                mTextBottom.setBackgroundResource(R.drawable.intro_chat_bubble);
                mTextTop.setText(getString(R.string.if_you_could_learn_to_do_anything_what_would_it_be));
                mTextBottom.setText(getString(R.string.extreme_couponing));

                mTitleText.setVisibility(View.GONE);

                mTextTop.setVisibility(View.VISIBLE);
                mBubbleTop.setVisibility(View.VISIBLE);

                mTextBottom.setVisibility(View.VISIBLE);
                mBubbleBottom.setVisibility(View.VISIBLE);
                break;
            case 2:
                //do anonymous stuff
                mImageView.setImageResource(R.drawable.kiwi_intro_screen_3_00089);
                mTextBottom.setBackgroundDrawable(null);
                mTextBottom.setText(getString(R.string.express_your_opinion_among_friends));

                mTitleText.setVisibility(View.GONE);

                mTextTop.setVisibility(View.GONE);
                mBubbleTop.setVisibility(View.GONE);

                mTextBottom.setVisibility(View.VISIBLE);
                mBubbleBottom.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return rootView;
    }

    /**
     * Holds the argument key used by both newInstance and onCreateView, so the writer and reader
     * always agree on the string.
     */
    private class BundleKeys {
        public static final String POSITION = "position";
    }

}
