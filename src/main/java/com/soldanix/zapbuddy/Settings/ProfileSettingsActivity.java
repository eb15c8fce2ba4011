/*
 * Shows the user's own profile and lets them edit the name and profile photo, or open screens for
 * status, email, password, photo and location privacy, terms and account deletion. Every displayed
 * value comes from Contact2.findOwnContact. loadProfile rereads those values on create, on resume
 * and whenever UpdateProcessor delivers messages to this listener. Edits are not written locally:
 * the name (on IME Done) and the photo (from gallery or camera, then square crop and decode) go
 * out through UpdateProcessor.dispatchUpdate behind a progress dialog, and onMessages closes that
 * dialog after reloading. The activity adds itself to UpdateProcessor's listeners in onCreate and
 * removes itself in onDestroy.
 */
package com.soldanix.zapbuddy.Settings;

import app.model.Contact2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.ProfileScreen.ProfileImagePreviewActivity;
import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.ImageDecodeException;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ImageOptions;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.EmailSettings;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.LocationPrivacySettings;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.PasswordSettings;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.PhotoPrivacySettings;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.StatusSelectionActivity;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @purpose  This Activity for Changing ProfileSettings Password,Nick NAme etc .
 */
public class ProfileSettingsActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, MessageListCallback {

    /**
     * Tag for the warning logged when decoding the cropped image fails.
     */
    private static final String TAG = ProfileSettingsActivity.class.getSimpleName();
    private Button editNameButton, uploadImageButton;
    private ImageView profileImageView;
    private EditText nameEditText;
    private TextView statusTextView;
    private TextView emailTextView;
    private TextView passwordTextView;
    private TextView phoneTextView;
    private LinearLayout statusLayout, emailLayout, passwordLayout, termsLayout, clearChatLayout, photoPrivacyLayout, locationPrivacyLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Shown by uploadProfilePhoto and onEditorAction; closed only in onMessages.
     */
    private ProgressDialog progressDialog;
    /**
     * Camera output target created by launchCamera. onActivityResult falls back to it when the
     * camera returns no data URI, and uploadProfilePhoto deletes the file.
     */
    private File tempImageFile;
    /**
     * Last decoded crop; it is shown in the image view as soon as decoding ends, before any server
     * reply.
     */
    private byte[] imageBytes;
    /**
     * Order matters: showImageOptions maps positions 0 to 3 to camera, gallery, show and remove.
     * The no-photo list is a prefix of this one, so indices 0 and 1 mean the same thing in both
     * lists.
     */
    private CharSequence[] photoOptionsWithPhoto = new CharSequence[]{"Take Photo", "Choose Existing Photo", "Show Photo", "Remove Existing Photo"};
    private CharSequence[] photoOptionsNoPhoto = new CharSequence[]{"Take Photo", "Choose Existing Photo"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        // subscribe to messages
        UpdateProcessor.getInstance().listeners.add(this);

        initViews();
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unsubscribe from messages
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEditName:
                focusNameAndShowKeyboard();
                break;
            case R.id.userProfileImage:
                showFullScreenImage();
                break;
            case R.id.btnUploadImage:
                showImageOptions();
                break;
            case R.id.termServly:
                openTermsPage();
                break;
            case R.id.locationprivacyly:
                startActivity(new Intent(this, LocationPrivacySettings.class));
                break;
            case R.id.photoprivacyly:
                startActivity(new Intent(this, PhotoPrivacySettings.class));
                break;
            case R.id.statusly:
                startActivity(new Intent(this, StatusSelectionActivity.class));

                break;
            case R.id.emailly:
                startActivity(new Intent(this, EmailSettings.class));
                break;
            case R.id.passly:
                startActivity(new Intent(this, PasswordSettings.class));
                break;
            case R.id.clearchatly:
                startActivity(new Intent(this, MTSDeleteAcountActivity.class));
                break;
        }
    }

    public void focusNameAndShowKeyboard() {
        nameEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput switches the keyboard's visibility rather than forcing it open, so a
            // second tap while the keyboard is shown can hide it.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void initViews() {

        // toolbar
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A one-space title is set so the collapsing header shows no visible text.
        collapsingToolbar.setTitle(" ");

        // views
        editNameButton = (Button) findViewById(R.id.btnEditName);
        uploadImageButton = (Button) findViewById(R.id.btnUploadImage);
        profileImageView = findViewById(R.id.userProfileImage);
        nameEditText = findViewById(R.id.txtName);
        statusTextView = findViewById(R.id.userstatustv);
        emailTextView = findViewById(R.id.emailtv);
        passwordTextView = findViewById(R.id.passtv);
        termsLayout = findViewById(R.id.termServly);
        phoneTextView = findViewById(R.id.textViewPhoneNumber);
        statusLayout = findViewById(R.id.statusly);
        photoPrivacyLayout = findViewById(R.id.photoprivacyly);
        locationPrivacyLayout = findViewById(R.id.locationprivacyly);
        emailLayout = findViewById(R.id.emailly);
        passwordLayout = findViewById(R.id.passly);
        clearChatLayout = findViewById(R.id.clearchatly);

        // Listeners
        editNameButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        uploadImageButton.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        nameEditText.setOnEditorActionListener(this);
        statusLayout.setOnClickListener(this);
        photoPrivacyLayout.setOnClickListener(this);
        locationPrivacyLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        clearChatLayout.setOnClickListener(this);
    }

    /**
     * Fills each view from a fresh findOwnContact lookup with a null Realm.
     */
    private void loadProfile() {
        nameEditText.setText(Contact2.findOwnContact((Realm) null).getDecodedStatus());
        // Puts the cursor after the last character, so typing appends to the current name.
        nameEditText.setSelection(nameEditText.getText().length());
        phoneTextView.setText(DialogUtils.formatPhoneNumber(Contact2.findOwnContact((Realm) null).getPhoto()));
        statusTextView.setText(Contact2.findOwnContact((Realm) null).getDecodedPhotoThumbnail());
        emailTextView.setText(Contact2.findOwnContact((Realm) null).getImageUrl());
        passwordTextView.setText(Contact2.findOwnContact((Realm) null).getPhotoThumbnail());

        // The same getNicknameOrEmpty value decides which photo options are offered and whether
        // the full-screen view opens. When it is empty, the placeholder stays, and the placeholder
        // is also shown if loading fails.
        String imageUrl = Contact2.findOwnContact((Realm) null).getNicknameOrEmpty();
        GlideHelper.glideWith(this)
                .load(imageUrl)
                .placeholder(R.drawable.ic_person_big_placeholder)
                .error(R.drawable.ic_person_big_placeholder)
                .into(profileImageView);
    }

    private void showImageOptions() {
        CharSequence[] options;
        // With no photo URL, only Take and Choose are offered, so positions 2 and 3 cannot be
        // picked.
        if (TextUtils.isEmpty(Contact2.findOwnContact((Realm) null).getNicknameOrEmpty()))
            options = photoOptionsNoPhoto;
        else options = photoOptionsWithPhoto;
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("")
                .setItems(options, (dialog1, which) -> {
                    if (which == 0) {
                        requestCameraPermission();
                    } else if (which == 1) {
                        pickImageFromGallery();
                    } else if (which == 2) {
                        showFullScreenImage();
                    } else if (which == 3) {
                        // Removal sends a null image through the same upload path; the url
                        // argument is not used.
                        removeProfilePhoto("");
                    }
                    dialog1.dismiss();
                }).setNeutralButton("Cancel", (dialog1, id) -> {
                    dialog1.dismiss();
                }).setCancelable(true).show();
    }

    public void requestCameraPermission() {
        ProfileSettingsActivity activity = this;
        PermissionHelper.with(this)
                .permissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .build()
                .rationale(getString(R.string.zapbuddy_needs_access_to_your_camera), new int[]{R.drawable.ic_camera_white})
                .onGranted((git) -> activity.launchCameraIfGranted(git))
                .request();
    }

    private void launchCameraIfGranted(List git) throws Exception {

        if (git.contains(Manifest.permission.CAMERA))
            launchCamera();
    }

    public void pickImageFromGallery() {
        Intent photoPickerIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // onActivityResult handles request code 1 in the same branch as the camera's code 0.
        startActivityForResult(photoPickerIntent, 1);
    }

    private void launchCamera() {
        try {
            // Even on IOException the camera intent is still started. EXTRA_OUTPUT is added only
            // when a file exists and some app can handle the capture intent.
            tempImageFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (tempImageFile != null && cameraIntent.resolveActivity(getPackageManager()) != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getFileUri(this, tempImageFile));
        }
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * Decodes the cropped output off the main thread with default ImageOptions. Back on the main
     * thread, it shows the bytes with memory and disk caching turned off and uploads them. A
     * failed decode shows an error dialog and uploads nothing.
     */
    private void cropAndSetPhoto(final Intent intent) {

        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                try {
                    final Uri resultUri = com.soundcloud.android.crop.Crop.getOutput(intent);
                    return ImageDecoder.decode(ProfileSettingsActivity.this, resultUri, new ImageOptions()).toBytes();
                } catch (ImageDecodeException e) {
                    Log.w(TAG, e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if (bytes != null) {
                    imageBytes = bytes;
                    GlideHelper.glideWith(ProfileSettingsActivity.this)
                            .load(imageBytes)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .into(profileImageView);
                    uploadProfilePhoto(bytes);
                } else {
                    DialogUtils.showError(getResources().getString(R.string.error_setting_photo), ProfileSettingsActivity.this);
                }
            }
        }.execute();
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are dropped before the request code is checked, so none of the
        // branches below sees them.
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case 1:// After Selecting Picture Gallery
            case 0:// After Capturing From Camera
                if (resultCode == RESULT_OK) {
                    // Crop activity don't give result to camera so we have to use image captured manually
                    Uri imageUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Uri sourceUri = null;
                    if (intent != null)
                        sourceUri = intent.getData();
                    if (sourceUri == null && tempImageFile != null) sourceUri = Uri.fromFile(tempImageFile);
                    // the resulting image will be at the Uri "Uri.fromFile(new File(getCacheDir(), "cropped"))" or at "result" in activityResult


                    com.soundcloud.android.crop.Crop.of(sourceUri, imageUri).asSquare().start(this);
                }
                break;
            // This result belongs to the crop started above; cropAndSetPhoto reads the output URI
            // from the intent.
            case 6709:// After cropping
                if (resultCode == RESULT_OK) {
                    cropAndSetPhoto(intent);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // pass results to perm helper
        PermissionHelper.onResult(this, requestCode, permissions, grantResults);
    }

    private void showFullScreenImage() {
        // Nothing opens when the own contact has no photo URL.
        if(TextUtils.isEmpty(Contact2.findOwnContact((Realm) null).getNicknameOrEmpty()))
            return;
        Intent intent = new Intent(ProfileSettingsActivity.this, ProfileImagePreviewActivity.class);
        Bundle b = new Bundle();
        b.putString("imageURL", Contact2.findOwnContact((Realm) null).getNicknameOrEmpty());
        intent.putExtras(b);
        startActivity(intent);
    }

    private void removeProfilePhoto(String url) {
        uploadProfilePhoto((byte[]) null);
    }

    private void uploadProfilePhoto(byte[] imageData) {
        // The dialog stays up until onMessages runs.
        progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();
        // Sends an image update under the key image2 with empty extra strings; null bytes means
        // the photo is removed.
        UpdateProcessor.dispatchUpdate(UpdateModel.createImageUpdate("image2", imageData, "", ""));
        // The camera temp file is deleted right after the update is dispatched.
        if (tempImageFile != null) tempImageFile.delete();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the own contact each time the screen comes back to the foreground.
        loadProfile();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void openTermsPage() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/termsandpolicy")));
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the Done action sends the name, after DialogUtils.formatName. Returning false lets
        // the default editor-action handling continue.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait), true, this);
            progressDialog.show();
            UpdateProcessor.dispatchUpdate(UpdateModel.createContactsNameUpdate(DialogUtils.formatName(view.getText().toString())));
        }
        return false;
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> models) {
        // reload model
        loadProfile();
        DialogUtils.dismissDialog(progressDialog);
    }
}
