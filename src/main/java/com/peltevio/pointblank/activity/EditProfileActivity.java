/*
 * Screen where the user edits full name, username, status (with an emoji panel), profile photo and
 * cover photo. A caller builds the Intent with getLaunchIntent, onCreate reads those values into
 * fields and shows them, and tapping a photo opens a media picker. A chosen photo comes back
 * either through onActivityResult or through update() when FacebookManager reports a fetch, and is
 * stored as a selected Uri. Saving validates the two names, derives a cover offset from the cover
 * image matrix and calls KiwiAPIManager.updateProfile; the activity listens to both managers only
 * between onResume and onPause and finishes with RESULT_OK when the update succeeds.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.exception.NullPathException;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.MediaPickerDialogActivity;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.view.SimpleDraweeView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.EnumSet;
import java.util.List;

public class EditProfileActivity extends AbstractEmojiActivity implements AbstractEmojiActivity.EmojiListener, AbstractManager.UpdateListener {
  /**
   * Intent extra keys written by getLaunchIntent and read back in onCreate.
   */
  private static final String ARG_FULL_NAME = "EDIT_PROFILE_FULL_NAME";
  private static final String ARG_USERNAME = "EDIT_PROFILE_USERNAME";
  private static final String ARG_STATUS = "EDIT_PROFILE_STATUS";
  private static final String ARG_IMAGE = "EDIT_PROFILE_IMAGE";
  private static final String ARG_COVER_IMAGE = "EDIT_PROFILE_COVER_IMAGE";
  private static final String ARG_COVER_Y_OFFSET = "ARG_COVER_Y_OFFSET";
  /**
   * Request codes that let onActivityResult tell a profile photo pick from a cover photo pick.
   */
  private static final int REQUEST_PROFILE_MEDIA = 11000;
  private static final int REQUEST_COVER_MEDIA = 11001;
  /**
   * Bundle keys for the state kept across recreation in onSaveInstanceState and
   * onRestoreInstanceState.
   */
  private static final String ARG_SELECTED_IMAGE_URI = "ARG_SELECTED_IMAGE_URI";
  private static final String ARG_SELECTED_COVER_IMAGE_URI = "ARG_SELECTED_COVER_IMAGE_URI";
  private static final String ARG_SELECTED_COVER_IMAGE_OFFSET = "ARG_SELECTED_COVER_IMAGE_OFFSET";

  /**
   * Values passed in at launch; image and cImage are URLs of the current photos and may be null.
   */
  private String fullname;
  private String status;
  private String image;
  private String cImage;
  /**
   * Photos picked in this session; they stay null until a pick succeeds and are sent as-is on
   * save.
   */
  private Uri selectedImageUri;
  private Uri selectedCoverImageUri;
  private String username;
  /**
   * Cover offset from the launch Intent, later replaced by restored state or a Facebook cover
   * fetch.
   */
  private int coverOffset = 0;


  @Bind(R.id.coordinatorLayout)
  CoordinatorLayout coordinatorLayout;

  @Bind(R.id.fullName_editText)
  EditText fullNameEditText;

  @Bind(R.id.username_editText)
  EditText usernameEditText;

  @Bind(R.id.edit_profile_status_editText)
  EditText statusEditText;

  @Bind(R.id.profile_image_icon)
  View profileImageIcon;

  @Bind(R.id.profile_imageView)
  ProfilePhotoView profPicImage;

  @Bind(R.id.coverPhoto)
  ImageViewTouch coverImage;

  @Bind(R.id.coverPhotoStatic)
  SimpleDraweeView coverImageStatic;

  @Bind(R.id.emoji_toggle)
  ToggleButton mEmojiToggle;

  /**
   * Whether the emoji panel is shown; changed only through setEmoji.
   */
  private boolean emojiEnabled;

  /**
   * yPercent is the cover offset later handed to Utilities.setImageUrlWithOffset for the static
   * cover.
   */
  public static Intent getLaunchIntent(final Context ctx, final String fullname, final String username,
                                       final String status, final String image, final String cImage, int yPercent) {
    Intent it = new Intent(ctx, EditProfileActivity.class);
    it.putExtra(ARG_FULL_NAME, fullname);
    it.putExtra(ARG_USERNAME, username);
    it.putExtra(ARG_STATUS, status);
    it.putExtra(ARG_IMAGE, image);
    it.putExtra(ARG_COVER_IMAGE, cImage);
    it.putExtra(ARG_COVER_Y_OFFSET, yPercent);
    return it;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_edit_profile);

    // Must run before any @Bind field below is touched, otherwise they are still null.
    ButterKnife.bind(this);

    setupEmoji((EmojiconEditText) findViewById(R.id.edit_profile_status_editText), this.mEmojiToggle, this);
    emojiEnabled = false;

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    fullname = getIntent().getStringExtra(ARG_FULL_NAME);
    username = getIntent().getStringExtra(ARG_USERNAME);
    status = getIntent().getStringExtra(ARG_STATUS);
    image = getIntent().getStringExtra(ARG_IMAGE);
    cImage = getIntent().getStringExtra(ARG_COVER_IMAGE);
    // Falls back to 0 when the caller gave no offset.
    coverOffset = getIntent().getIntExtra(ARG_COVER_Y_OFFSET, 0);

    coverImage.setScaleEnabled(false);
    coverImage.setDisplayType(ImageViewTouchBase.DisplayType.NONE);

    fullNameEditText.setText(fullname);
    // Moves the cursor to the end of the name; guarded because length() would fail on a null name.
    if (fullname != null) {
      fullNameEditText.setSelection(fullname.length());
    }
    usernameEditText.setText(username);
    statusEditText.setText(status);

    // Leaving the status field hides the emoji panel.
    statusEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          setEmoji(false);

        }
      }
    });

    mEmojiToggle.setVisibility(View.VISIBLE);
    mEmojiToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The condition reduces to emojiEnabled && isKeyboardShowing(); with the panel on and the
        // keyboard showing it hides the panel, and in every other case (for example panel on,
        // keyboard hidden) it focuses the status field and shows the panel.
        if (emojiEnabled && (!emojiEnabled || isKeyboardShowing())) {
          setEmoji(false);
        } else {
          statusEditText.requestFocus();
          setEmoji(true);
        }
      }
    });

    // The photo and its icon open the same picker.
    profPicImage.setOnClickListener(photoOCL);
    profileImageIcon.setOnClickListener(photoOCL);

    // The cover is an ImageViewTouch, so taps come through its single-tap listener rather than an
    // OnClickListener.
    coverImage.setSingleTapListener(coverPhotoOCL);
    coverImage.setDoubleTapEnabled(false);

    // Only on first creation; after recreation onRestoreInstanceState sets the images instead,
    // preferring any picked photos.
    if (savedInstanceState == null) {
      if (image == null) {
        profPicImage.getImageView().setImageURI(Utilities.resIdToUri(R.drawable.default_image_240px));
      } else {
        profPicImage.setPhotoURL(image);
      }

      if (cImage != null) {
        // The static cover is shown and laid out before the original cover URL is loaded into it
        // with the offset.
        coverImageStatic.setVisibility(View.VISIBLE);
        coverImageStatic.requestLayout();
        Utilities.setImageUrlWithOffset(this, coverImageStatic, cImage, coverOffset, null);
      }
    }
  }

  /**
   * Keeps emojiEnabled in step with what showEmoji was told.
   */
  private void setEmoji(boolean result) {
    showEmoji(result);
    emojiEnabled = result;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable(ARG_SELECTED_IMAGE_URI, selectedImageUri);
    outState.putParcelable(ARG_SELECTED_COVER_IMAGE_URI, selectedCoverImageUri);
    outState.putInt(ARG_SELECTED_COVER_IMAGE_OFFSET, coverOffset);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // getInt yields 0 if the key is missing.
    selectedImageUri = savedInstanceState.getParcelable(ARG_SELECTED_IMAGE_URI);
    selectedCoverImageUri = savedInstanceState.getParcelable(ARG_SELECTED_COVER_IMAGE_URI);
    coverOffset = savedInstanceState.getInt(ARG_SELECTED_COVER_IMAGE_OFFSET);

    // A picked photo wins over the original URL and is shown resized to 300 by 300; without either
    // the default drawable is used.
    if (selectedImageUri != null) {
      Utilities.resizeAndDisplayPhoto(selectedImageUri, profPicImage.getImageView(), 300, 300);
    } else {
      if (image == null) {
        profPicImage.getImageView().setImageURI(Utilities.resIdToUri(R.drawable.default_image_240px));
      } else {
        profPicImage.setPhotoURL(image);
      }
    }

    // A picked cover goes into the touch view with the drag indicator and hides the static cover;
    // otherwise the original cover is reloaded with the offset.
    if (selectedCoverImageUri != null) {
      this.findViewById(R.id.cover_drag_indicator).setVisibility(View.VISIBLE);
      coverImageStatic.setVisibility(View.GONE);
      coverImage.setImageURI(selectedCoverImageUri);
    } else if (cImage != null) {
      coverImageStatic.setVisibility(View.VISIBLE);
      coverImageStatic.requestLayout();
      Utilities.setImageUrlWithOffset(this, coverImageStatic, cImage, coverOffset, null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered only while resumed; onPause removes the activity from both managers again.
    KiwiAPIManager.getInstance().subscribe(this);
    FacebookManager.getInstance().subscribe(this);
  }

  @Override
  public void onPause() {
    KiwiAPIManager.getInstance().remove(this);
    FacebookManager.getInstance().remove(this);
    super.onPause();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
    return true;
  }

  // Vertical position of the cover photo's visible center, as a percentage of the image height; -1 without an image.
  int computeOffset() {
    // Returns -1 when no cover drawable is set, and that value is then sent as the offset.
    if (coverImage.getDrawable() == null) {
      return -1;
    } else {
      Matrix m = coverImage.getImageMatrix();
      float[] values = new float[9];
      m.getValues(values);
      // Index 5 of a Matrix value array is the vertical translation.
      float transY = values[5];
      float coverPhotoHeight = getResources().getDimensionPixelSize(R.dimen.cover_photo_height);

      float offsetRealE = Math.abs(transY);
      float newImageH = coverImage.getDrawable().getIntrinsicHeight();
      float center = offsetRealE + coverPhotoHeight / 2.0f;

      // Example: transY -200, cover height 300 px, intrinsic height 1000 gives center 200 + 150 =
      // 350 and an offset of 35; the cast truncates toward zero.
      return (int) (center / newImageH * 100.0f);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the save action is handled here; other items go to the superclass.
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.action_save_confirm:
        onUpdateClick();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  private void onUpdateClick() {
    // The name is checked first, so with both fields empty only the name error is shown.
    if (!validateName()) {
      Utilities.showErrorSnackbar(this, coordinatorLayout, getString(R.string.name_cant_be_empty));
    } else if (!validateUserName()) {
      Utilities.showErrorSnackbar(this, coordinatorLayout, getString(R.string.username_cannot_be_empty));
    } else {
      // This local hides the coverOffset field; the offset sent is always recomputed from the
      // current matrix.
      int coverOffset = computeOffset();
      KiwiAPIManager.getInstance().updateProfile(usernameEditText.getText().toString(), fullNameEditText.getText().toString(),
          statusEditText.getText().toString(), selectedImageUri, selectedCoverImageUri, coverOffset);
      // The wait dialog is dismissed in update() on UPDATE_PROFILE_SUCCEEDED or
      // UPDATE_PROFILE_FAILED.
      showPleaseWaitDialog(true);
    }
  }

  private boolean validateUserName() {
    // TextUtils.isEmpty is true for null or zero length, so a name of only spaces passes.
    return !TextUtils.isEmpty(usernameEditText.getText());
  }

  private boolean validateName() {
    return !TextUtils.isEmpty(fullNameEditText.getText());
  }

  @Override
  public void update(UpdateEvent e, Object data) {
    // Events not listed here are ignored.
    switch (e) {
      case UPDATE_PROFILE_FAILED: {
        showPleaseWaitDialog(false);
        break;
      }
      case UPDATE_PROFILE_SUCCEEDED: {
        showPleaseWaitDialog(false);
        setResult(RESULT_OK);
        finish();
        break;
      }

      // Facebook fetch requests show the wait dialog; the fetched and failed cases below hide it.
      case FACEBOOK_USER_PHOTO_REQUESTED:
      case FACEBOOK_USER_COVER_PHOTO_REQUESTED: {
        showPleaseWaitDialog(true);
        break;
      }

      case FACEBOOK_USER_PHOTO_FETCHED_FAILED:
      case FACEBOOK_USER_COVER_PHOTO_FETCHED_FAILED: {
        showPleaseWaitDialog(false);
        Utilities.showToastAtTop(this, getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
        break;
      }

      case FACEBOOK_USER_COVER_PHOTO_FETCHED: {
        showPleaseWaitDialog(false);

        if (data != null) {
          // A cover fetch delivers a list of the cover Uri, its Integer offset and a caption
          // String, in that order.
          List<Object> infoObjs = (List<Object>) data;
          selectedCoverImageUri = (Uri) infoObjs.get(0);
          coverOffset = (Integer) infoObjs.get(1);
          String caption = (String) infoObjs.get(2);

          try {
            // Looks up R.id.coverPhoto, the same view bound to coverImage.
            Utilities.setCoverImageWithCorrectOrientation(this, selectedCoverImageUri, (ImageView) findViewById(R.id.coverPhoto));
          } catch (NullPathException e1) {
            ErrorReporter.logException(e1);
            Utilities.showErrorSnackbar(this, coordinatorLayout, getString(R.string.error_occured_please_try_again));
            // Leaves the switch before the view swap below, so the static cover stays in place.
            break;
          }

          this.findViewById(R.id.cover_drag_indicator).setVisibility(View.VISIBLE);
          this.findViewById(R.id.coverPhotoStatic).setVisibility(View.GONE);
        } else {
          Utilities.showToastAtTop(this, getString(R.string.cover_photo_unsuccessfully_added), Toast.LENGTH_SHORT);
        }
        break;
      }

      case FACEBOOK_USER_PHOTO_FETCHED: {
        showPleaseWaitDialog(false);

        if (data != null) {
          // A profile photo fetch delivers just the Uri.
          selectedImageUri = (Uri) data;
          Utilities.resizeAndDisplayPhoto(selectedImageUri, profPicImage.getImageView(), 300, 300);
        }
        break;
      }
    }
  }

  @Override
  public void onEmojiShown() {

  }

  @Override
  public void onEmojiHidden() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch(requestCode) {
      case REQUEST_PROFILE_MEDIA: {
        if (resultCode == RESULT_OK) {
          // The picker returns the chosen photo as the Intent's data Uri; nothing is shown when it
          // is null.
          selectedImageUri = data.getData();
          if (selectedImageUri != null) {
            Utilities.resizeAndDisplayPhoto(selectedImageUri, profPicImage.getImageView(), 300, 300);
          }
        }
        break;
      }

      case REQUEST_COVER_MEDIA: {
        if (resultCode == RESULT_OK) {
          selectedCoverImageUri = data.getData();

          if (selectedCoverImageUri != null) {
            // The views are swapped before loading, so they stay swapped when NullPathException is
            // logged and the error snackbar shown.
            this.findViewById(R.id.cover_drag_indicator).setVisibility(View.VISIBLE);
            coverImageStatic.setVisibility(View.GONE);
            try {
              Utilities.setCoverImageWithCorrectOrientation(this, selectedCoverImageUri, coverImage);
            } catch (NullPathException e) {
              ErrorReporter.logException(e);
              Utilities.showErrorSnackbar(this, coordinatorLayout, getString(R.string.error_occured_please_try_again));
            }
          }
        }
        break;
      }

      default: {
        // Request codes other than the two picker codes go to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        break;
      }
    }
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.edit_profile);
  }

  @Override
  public String getCurrentScreen() {
    // Fixed screen name returned to the base class.
    return "EDIT_PROFILE_VIEW";
  }

  /**
   * Opens the media picker for the profile photo, offering camera, gallery and the Facebook
   * profile photo through the "media_actions" extra; the result returns as REQUEST_PROFILE_MEDIA.
   */
  View.OnClickListener photoOCL = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      Intent mediaPicker = new Intent(EditProfileActivity.this, MediaPickerDialogActivity.class);

      EnumSet<MediaPickerDialogActivity.MediaAction> mediaPickerActions = EnumSet.of(MediaPickerDialogActivity.MediaAction.CAMERA_PHOTO,
              MediaPickerDialogActivity.MediaAction.GALLERY_PHOTO, MediaPickerDialogActivity.MediaAction.FACEBOOK_PROFILE_PHOTO);

      mediaPicker.putExtra("media_actions", mediaPickerActions);

      startActivityForResult(mediaPicker, REQUEST_PROFILE_MEDIA);
    }
  };

  /**
   * Same picker for the cover, with the Facebook cover photo in place of the profile photo; the
   * result returns as REQUEST_COVER_MEDIA.
   */
  ImageViewTouch.OnImageViewTouchSingleTapListener coverPhotoOCL = new ImageViewTouch.OnImageViewTouchSingleTapListener() {

    @Override
    public void onSingleTapConfirmed() {

      Intent mediaPicker = new Intent(EditProfileActivity.this, MediaPickerDialogActivity.class);

      EnumSet<MediaPickerDialogActivity.MediaAction> mediaPickerActions = EnumSet.of(MediaPickerDialogActivity.MediaAction.CAMERA_PHOTO,
              MediaPickerDialogActivity.MediaAction.GALLERY_PHOTO, MediaPickerDialogActivity.MediaAction.FACEBOOK_COVER_PHOTO);

      mediaPicker.putExtra("media_actions", mediaPickerActions);

      startActivityForResult(mediaPicker, REQUEST_COVER_MEDIA);
    }
  };
}
