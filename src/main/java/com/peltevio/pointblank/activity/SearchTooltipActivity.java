package com.peltevio.pointblank.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.peltevio.pointblank.R;

/**
 * Translucent overlay over MainActivity pointing at its search menu item. MainActivity starts it
 * only while SHOW_SEARCH_TOOLTIP is set and clears the pref itself, so it is shown once. A tap
 * anywhere closes it.
 */
public class SearchTooltipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tooltip);

        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
