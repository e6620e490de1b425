/*
 * Shows a dialog-style list of media sources, built from the set of MediaAction values in the
 * launch Intent, and returns the chosen media as its result. onCreate reads that set and builds
 * one DialogAction per enabled source. The adapter turns each action into a row whose click first
 * requests the action's permissions, if it has any, and then runs it. Camera photos go through
 * CameraIntentHelper, whose callback sets the result. Video, gallery and suggested-media results
 * arrive in onActivityResult and are passed back unchanged. The helper is also given every
 * activity result and the saved-state bundle.
 */
package com.peltevio.pointblank.v2.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.SuggestedMediaActivity;
import com.peltevio.pointblank.activity.VideoCameraActivity;
import com.peltevio.pointblank.commons.camera.CameraIntentHelper;
import com.peltevio.pointblank.commons.camera.CameraIntentHelperCallback;
import com.peltevio.pointblank.manager.FacebookManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class MediaPickerDialogActivity extends AbstractPointBlankActivity {

    /**
     * Key for a serialized EnumSet of MediaAction that selects which rows appear.
     */
    public static final String EXTRA_MEDIA_ACTIONS = "media_actions";
    /**
     * Key for a Bundle that is copied as extras into the SuggestedMediaActivity launch Intent.
     */
    public static final String EXTRA_SUGGESTED_MEDIA = "EXTRA_SUGGESTED_MEDIA";

    private static final int REQUEST_CAMERA_PHOTO=1;
    private static final int REQUEST_CAMERA_VIDEO=2;
    private static final int REQUEST_MEDIA_GALLERY=3;
    private static final int REQUEST_FACEBOOK=4;
    private static final int REQUEST_MEDIA_SUGGESTION=4;

    @Bind(R.id.media_actions) RecyclerView mediaActionList;

    private CameraIntentHelper cameraIntentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the dialog window fill the screen width and take only the height the list needs.
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.activity_media_picker_dialog);
        ButterKnife.bind(this);

        mediaActionList.setLayoutManager(new LinearLayoutManager(this));

        EnumSet<MediaAction> mediaActions =
                (EnumSet<MediaAction>) getIntent().getSerializableExtra(EXTRA_MEDIA_ACTIONS);
        setMediaActions(mediaActions);

        // The helper is created after the rows are built. Row actions read this field only when
        // clicked, so it is already set by then.
        cameraIntentHelper = new CameraIntentHelper(this, new CameraIntentHelperCallback() {
            @Override
            public void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees) {
                Intent data = new Intent();
                data.setData(photoUri);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void deletePhotoWithUri(Uri photoUri) {

            }

            @Override
            public void onSdCardNotMounted() {

            }

            @Override
            public void onCanceled() {

            }

            @Override
            public void onCouldNotTakePhoto() {

            }

            @Override
            public void onPhotoUriNotFound() {

            }

            @Override
            public void logException(Exception e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each source's OK result becomes this activity's result and closes it; any other result
        // code leaves the dialog open so another row can be picked.
        switch (requestCode){
            case REQUEST_CAMERA_PHOTO:
                if(resultCode==RESULT_OK){
                    // A camera photo result without a URI is replaced by an empty Intent, and the
                    // camera helper below then sets the result with the photo URI it finds.
                    if (data == null || data.getData() == null) {
                        data = new Intent();
                    } else {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
            case REQUEST_CAMERA_VIDEO:
                if(resultCode==RESULT_OK){
                    setResult(RESULT_OK,data);
                    finish();
                }
                break;
            case REQUEST_MEDIA_GALLERY:
                if(resultCode==RESULT_OK){
                    setResult(RESULT_OK,data);
                    finish();
                }
                break;
            case REQUEST_MEDIA_SUGGESTION:
                if(resultCode==RESULT_OK){
                    setResult(RESULT_OK,data);
                    finish();
                }
                break;
        }

        // Runs for every request code after the switch, so the helper receives the possibly
        // replaced photo Intent and can resolve the photo URI itself.
        cameraIntentHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper's state is stored in the same bundle and read back in onRestoreInstanceState
        // below.
        cameraIntentHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraIntentHelper.onRestoreInstanceState(savedInstanceState);
    }

    public void setMediaActions(@Nullable EnumSet<MediaAction> mediaActions) {
        // Rows are added in a fixed order, whatever the set's order: photo, video, suggested
        // media, gallery, Facebook profile, Facebook cover.
        List<DialogAction> dialogActions = new ArrayList<>(mediaActions.size());

        if (mediaActions.contains(MediaAction.CAMERA_PHOTO)) {
            // These permissions are requested through asyncPermissions when the row is clicked,
            // before call runs.
            String[] photoPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            dialogActions.add(new DialogAction(getString(R.string.take_photo), photoPermissions) {
                @Override
                public void call() {
                    cameraIntentHelper.startCameraIntent();
                }
            });
        }

        if (mediaActions.contains(MediaAction.CAMERA_VIDEO)) {
            String[] videoPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
            dialogActions.add(new DialogAction(getString(R.string.take_video), videoPermissions) {
                @Override
                public void call() {
                    Intent videoIntent = new Intent(MediaPickerDialogActivity.this,
                            VideoCameraActivity.class);
                    startActivityForResult(videoIntent, REQUEST_CAMERA_VIDEO);
                }
            });
        }

        // Both gallery flags are collected first so that a single gallery row covers photos,
        // videos or both.
        final List<String> galleryTypes = new ArrayList<>();
        if (mediaActions.contains(MediaAction.GALLERY_PHOTO))
            galleryTypes.add("image/*");

        if (mediaActions.contains(MediaAction.GALLERY_VIDEO))
            galleryTypes.add("video/*");

        if (mediaActions.contains(MediaAction.SUGGESTED_MEDIA)){
            // With null permissions, this row runs immediately without a permission request.
            dialogActions.add(new DialogAction(getString(R.string.search_media),null) {
                @Override
                public void call() {
                    openSuggestedMediaActivity();
                }
            });
        }

        if (!galleryTypes.isEmpty()) {
            String[] galleryPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            dialogActions.add(new DialogAction(getString(R.string.gallery), galleryPermissions) {
                @Override
                public void call() {
                    Intent galleryIntent = new Intent(
                            Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryIntent.setType(TextUtils.join(" ", galleryTypes));
                    galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES,
                            galleryTypes.toArray(new String[galleryTypes.size()]));
                    startActivityForResult(galleryIntent, REQUEST_MEDIA_GALLERY);
                }
            });
        }

        // Facebook rows appear only if the user is authenticated at the moment the list is built.
        if (FacebookManager.getInstance().isAuthed() &&
                mediaActions.contains(MediaAction.FACEBOOK_PROFILE_PHOTO)) {
            dialogActions.add(new DialogAction(getString(R.string.use_facebook_photo),null) {
                @Override
                public void call() {
                    // Finishes without setResult, so the caller receives RESULT_CANCELED; the
                    // fetched photo is not part of this activity's result.
                    FacebookManager.getInstance().fetchUserPhoto();
                    finish();
                }
            });
        }

        if (FacebookManager.getInstance().isAuthed() &&
                mediaActions.contains(MediaAction.FACEBOOK_COVER_PHOTO)) {
            dialogActions.add(new DialogAction(getString(R.string.use_facebook_cover_photo),null) {
                @Override
                public void call() {
                    FacebookManager.getInstance().fetchUserCoverPhoto();
                    finish();
                }
            });
        }

        DialogActionRecyclerAdapter adapter = new DialogActionRecyclerAdapter(this, dialogActions);
        mediaActionList.setAdapter(adapter);
    }

    private void openSuggestedMediaActivity() {
        Intent intent = new Intent(this, SuggestedMediaActivity.class);
        // Passes the caller's suggested-media bundle through as the suggestion screen's extras.
        intent.putExtras(getIntent().getBundleExtra(EXTRA_SUGGESTED_MEDIA));
        startActivityForResult(intent, REQUEST_MEDIA_SUGGESTION);
    }

    @Override
    public String getCurrentScreen() {
        return null;
    }

    /**
     * Holds one row. bind replaces the click listener each time the holder is reused, so a click
     * always runs the action at the row's current position.
     */
    static final class DialogActionViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.label) TextView labelTextView;

        public DialogActionViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        public void bind(final AbstractPointBlankActivity context, final DialogAction mediaAction) {
            labelTextView.setText(mediaAction.getLabel());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An action with a null permission array runs at once. Otherwise it runs only
                    // after asyncPermissions reports that it is allowed, and a denial does
                    // nothing.
                    if (mediaAction.getPermissions() != null) {
                        context.asyncPermissions(Arrays.asList(mediaAction.getPermissions()),
                                new AbstractPointBlankActivity.PermissionsCallback() {
                                    @Override
                                    public void onAllowed() {
                                        mediaAction.call();
                                    }

                                    @Override
                                    public void onDenied() {

                                    }
                                },
                                null);
                    } else {
                        mediaAction.call();
                    }
                }
            });
        }
    }

    /**
     * Adapts the fixed list of actions built in setMediaActions, with one row per action in list
     * order.
     */
    private static class DialogActionRecyclerAdapter extends RecyclerView.Adapter<DialogActionViewHolder> {

        private AbstractPointBlankActivity context;
        private List<DialogAction> dialogActions;
        private LayoutInflater layoutInflater;

        public DialogActionRecyclerAdapter(AbstractPointBlankActivity context,
                                           List<DialogAction> dialogActions) {
            this.context = context;
            this.dialogActions = dialogActions;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public DialogActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; parent is still
            // passed so the row's layout params are resolved against it.
            View rootView = layoutInflater.inflate(R.layout.row_media_picker_dialog_item, parent, false);
            return new DialogActionViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(DialogActionViewHolder holder, int position) {
            holder.bind(context, dialogActions.get(position));
        }

        @Override
        public int getItemCount() {
            return dialogActions.size();
        }
    }

    /**
     * One row's label and its required runtime permissions (null means none), plus the work that
     * call runs when the row is chosen.
     */
    private static abstract class DialogAction {

        private String label;
        private String[] permissions;

        public DialogAction(String label, String[] permissions) {
            this.label = label;
            this.permissions = permissions;
        }

        public String getLabel() {
            return label;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public abstract void call();
    }

    /**
     * Flags for the media sources a caller can enable. The Facebook flags take effect only when
     * the user is authenticated.
     */
    public enum MediaAction {
        CAMERA_PHOTO,
        CAMERA_VIDEO,
        GALLERY_PHOTO,
        GALLERY_VIDEO,
        FACEBOOK_PROFILE_PHOTO,
        FACEBOOK_COVER_PHOTO,
        SUGGESTED_MEDIA
    }
}
