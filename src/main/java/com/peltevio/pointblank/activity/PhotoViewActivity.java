/*
 * Displays one image full screen and closes when it is tapped. Either of two launch helpers
 * supplies a URL string or a Uri. onCreate prefers the URL extra, which it parses into a Uri, and
 * otherwise uses the Uri extra. A GIF gets a controller that plays its animation automatically,
 * while any other image is set on the view directly.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoViewActivity extends AbstractPointBlankActivity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_URI = "EXTRA_URI";

    @Bind(R.id.imageView)
    SimpleDraweeView imageView;

    private String url;
    private Uri uri;

    public static void launchActivity(Context activity, String url) {
        Intent it = new Intent(activity, PhotoViewActivity.class);
        it.putExtra(EXTRA_URL, url);
        activity.startActivity(it);
    }

    public static void launchActivity(Context activity, Uri uri) {
        Intent it = new Intent(activity, PhotoViewActivity.class);
        it.putExtra(EXTRA_URI, uri);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);

        url = getIntent().getStringExtra(EXTRA_URL);

        // A URL extra takes precedence over a Uri extra. If neither is present, uri stays null and
        // no image is set.
        if (url != null) {
            uri = Uri.parse(url);
        } else {
            uri = (Uri) getIntent().getParcelableExtra(EXTRA_URI);
        }

        if (uri != null) {
            // A controller built with setAutoPlayAnimations(true) makes the GIF animate on its own
            // as soon as it loads.
            if (Utilities.isGif(this, uri)) {
                DraweeController c = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(c);
            } else {
                imageView.setImageURI(uri);
            }
        }
    }

    /**
     * A tap anywhere on the image finishes the activity and returns to the previous screen.
     */
    @OnClick(R.id.imageView)
    void imageViewOnClick(View view) {
        finish();
    }

    @Override
    public String getCurrentScreen() {
        return "FULL_SCREEN_MEDIA";
    }
}
