/*
 * Wraps the media picker dialog so that a picked video goes through the video editor before it is
 * returned, while other picked media is returned at once. On first creation it forwards the
 * caller's media-action set and suggested-media bundle to MediaPickerDialogActivity.
 * onActivityResult then either chains to VideoEditActivity or copies the result back and finishes.
 * The Intent this activity returns comes from whichever step finished successfully, and finishing
 * runs without a transition animation.
 */
package com.peltevio.pointblank.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.VideoEditActivity;
import com.peltevio.pointblank.util.Utilities;

public class EditableMediaPickerActivity extends Activity {

    private static final int REQUEST_RAW_MEDIA = 1;
    private static final int REQUEST_EDITED_MEDIA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker_wrapper);

        // The picker is launched only on a fresh start; after recreation it was already started,
        // and its result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            // open media picker activity
            Intent mediaPicker = new Intent(this, MediaPickerDialogActivity.class);
            mediaPicker.putExtra(
                    MediaPickerDialogActivity.EXTRA_MEDIA_ACTIONS,
                    getIntent().getSerializableExtra(MediaPickerDialogActivity.EXTRA_MEDIA_ACTIONS));
            mediaPicker.putExtra(
                    MediaPickerDialogActivity.EXTRA_SUGGESTED_MEDIA,
                    getIntent().getBundleExtra(MediaPickerDialogActivity.EXTRA_SUGGESTED_MEDIA));
            startActivityForResult(mediaPicker, REQUEST_RAW_MEDIA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel from either step ends this activity too; the switch then does nothing more,
        // because both cases act only on RESULT_OK.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }

        switch (requestCode) {
            case REQUEST_RAW_MEDIA:
                if (resultCode == RESULT_OK) {
                    // A video URI goes to the editor under REQUEST_EDITED_MEDIA, and any other URI
                    // is handed back unchanged.
                    if(Utilities.isVideo(this, data.getData())) {
                        startActivityForResult(VideoEditActivity.getLaunchIntent(this,
                                data.getData()), REQUEST_EDITED_MEDIA);
                        overridePendingTransition(0, 0);
                    } else{
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
            case REQUEST_EDITED_MEDIA:
                if(resultCode == RESULT_OK){
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the close animation so this wrapper does not visibly slide away after the picker.
        overridePendingTransition(0, 0);
    }
}
