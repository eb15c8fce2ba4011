/*
 * Lets the user set, view or remove three separate profile photos, one per privacy category, and
 * opens a separate screen for custom rules. Tapping a category records its key in imageKey and
 * shows a choice dialog. Its camera or gallery branch leaves the activity and returns in
 * onActivityResult, where the image is cropped square and the crop result is decoded in the
 * background. The decoded bytes, or null for removal, are dispatched as an image update through
 * the UpdateProcessor singleton. This activity, registered as one of its listeners, reloads all
 * three images and dismisses the progress dialog when onMessages arrives. imageKey carries the
 * category across this whole round trip.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.ProfileScreen.ProfileImagePreviewActivity;
import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.ImageDecodeException;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ImageOptions;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own category rows and to the update batches UpdateProcessor reports.
 */
public class PhotoPrivacySettings extends AppCompatActivity implements View.OnClickListener , MessageListCallback {

    private LinearLayout outsidePhoneLayout;
    private LinearLayout friendsLayout;
    private LinearLayout blockedLayout;
    private LinearLayout customLayout;

    private ImageView outsidePhoneImage;
    private ImageView friendsImage;
    private ImageView blockedImage;
    /**
     * Destination of the last camera capture; it is the crop source when the camera returns no
     * data URI, and it is deleted after an upload is dispatched.
     */
    private File tempCameraFile;
    /**
     * Shown in uploadImage and dismissed in onMessages, so it stays up until UpdateProcessor
     * reports an update.
     */
    private android.app.ProgressDialog progressDialog;

    /**
     * Category key set by the pick method that opened the dialog; handleCropResult and the remove
     * option read it later.
     */
    private  String imageKey ;
    private static final String TAG = PhotoPrivacySettings.class.getSimpleName();


    /*
     * Keys of the three image categories sent with the image update request
     */
    private static final String OY_NUMBER_KEY = "image1";
    private static final String FRIENDS_NUMBER_KEY = "image2";
    private static final String BLOCKED_NUMBER_KEY = "image3";

    /**
     * Dialog items are matched by position in showImageOptions (0 camera, 1 gallery, 2 show, 3
     * remove), so both arrays must keep this order and newPhotoOptions must stay a prefix of
     * removableOptions.
     */
    private CharSequence[] removableOptions = {"Take Photo", "Choose Existing Photo", "Show Photo", "Remove Existing Photo"};
    private CharSequence[] newPhotoOptions = {"Take Photo", "Choose Existing Photo"};
    final int pickerMode = 2;



    /*
     * View Overridden methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_privacy);
        initViews();
    }


    private void initViews()
    {

        /*
         * Registering with the UpdateProcessor singleton so that onMessages reloads the images after an update
         */
        UpdateProcessor.getInstance().listeners.add(this);

        /*
         * Setting up toolbar
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Privacy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        /*
         * Setting up layout views
         */
         outsidePhoneLayout = (LinearLayout) findViewById(R.id.outsidePhoneBookly);
         friendsLayout = (LinearLayout) findViewById(R.id.friendsly);
        blockedLayout = (LinearLayout) findViewById(R.id.blockedly);
        customLayout = (LinearLayout) findViewById(R.id.customly);

        /*
         * Setting up imageViews
         */
        outsidePhoneImage = (ImageView) findViewById(R.id.imgViewOutSide);
        friendsImage = (ImageView) findViewById(R.id.imgViewFriends);
        blockedImage = (ImageView) findViewById(R.id.imgViewBlcoked);

        /*
         * Setting listener to each view
         */
        outsidePhoneLayout.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        blockedLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);

        /*
         * Loading the avatars of the own contact into the image views
         */
        loadProfileImages();



    }

    /*
     * This method fetches the image urls from the own contact
     * and loads them into the image views using ImageLoader
     */
    private void loadProfileImages()
    {
        /*
         * Getting image urls for all three category from Contact model
         */
        String oyAvatar   = Contact2.findOwnContact(null).getAbout();
        // The three avatars come from getAbout, getStatusMessage and getOwnerNumber of the own
        // contact, and each call looks the contact up again. They feed the outside-phonebook,
        // friends and blocked views below, in that order.
        String friendsAvatar  = Contact2.findOwnContact(null).getStatusMessage();
        String blockedAvatar = Contact2.findOwnContact(null).getOwnerNumber();

        /*
         * Loading each image with a placeholder and an error drawable
         */
        GlideHelper.glideWith(this)
                   .load(oyAvatar)
                   .placeholder(R.drawable.ic_person)
                   .circleCrop()
                   .error(R.drawable.ic_person)
                   .into(outsidePhoneImage);
        // The error drawable is the same person icon as the placeholder, so a URL that fails to
        // load looks like an unset photo.
        GlideHelper.glideWith(this)
                    .load(friendsAvatar)
                    .placeholder(R.drawable.ic_person)
                    .circleCrop()
                    .error(R.drawable.ic_person)
                    .into(friendsImage);
        GlideHelper.glideWith(this)
                    .load(blockedAvatar)
                    .placeholder(R.drawable.ic_person)
                    .circleCrop()
                    .error(R.drawable.ic_person)
                    .into(blockedImage);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener here stops UpdateProcessor's singleton list from holding this
        // destroyed activity and calling onMessages on its views.
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();return true;
        }
        else return super.onOptionsItemSelected(item);

    }


    /*
     * Pick Related Functions
     */
    private void pickOutsidePhoto()
    {

        // The key is stored before the dialog opens because the chosen option finishes later, in
        // onActivityResult or the remove branch, and reads it from the field.
        imageKey = OY_NUMBER_KEY;
        // A null or empty URL means no photo is set, so only the take and choose options are
        // offered; for example, url "" gives two items and any non-empty url gives four.
        String url =  Contact2.findOwnContact(null).getImageUrl1();

        CharSequence[] options;
        if (TextUtils.isEmpty(url))
            options = newPhotoOptions;
        else
            options = removableOptions;

        showImageOptions(options, url);

    }

    private void pickFriendsPhoto()
    {

        imageKey = FRIENDS_NUMBER_KEY;

        // The friends photo URL is read through getNicknameOrEmpty; an empty value yields the
        // two-option dialog.
        String url =  Contact2.findOwnContact(null).getNicknameOrEmpty();

        CharSequence[] options;

        if (TextUtils.isEmpty(url))
            options = newPhotoOptions;
        else
            options = removableOptions;

        showImageOptions(options, url);
    }


    private void pickBlockedPhoto()
    {

        imageKey = BLOCKED_NUMBER_KEY;

        // Same option rule as the other two categories, using getImageUrl3.
        String url =  Contact2.findOwnContact(null).getImageUrl3();

        CharSequence[] options;
        if (TextUtils.isEmpty(url))
            options = newPhotoOptions;
        else
            options = removableOptions;

        showImageOptions(options, url);
    }


    /*
     * This method decodes the cropped image in the background and uploads it
     */
    private void handleCropResult(final Intent result) {


        // Decoding runs in doInBackground, off the main thread, and onPostExecute runs on the main
        // thread. imageKey is read when decoding finishes, not when it starts.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                try {
                    // The URI of the cropped output is taken from the crop result intent, which is
                    // the cache file that onActivityResult gave to Crop.
                    Uri resultUri = com.soundcloud.android.crop.Crop.getOutput(result);

                    return ImageDecoder.decode(PhotoPrivacySettings.this, resultUri,
                            new ImageOptions()).toByteArray();

                } catch (ImageDecodeException e) {
                    Log.w(TAG, e);
                    // A decode failure is logged and turned into null, which onPostExecute reports
                    // as an error instead of uploading.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] decodedImage) {
                if (decodedImage != null)
                {
                    uploadImage(imageKey, decodedImage);
                }
                else
                {
                    DialogUtils.showMessage(getResources().getString(R.string.error_setting_photo), PhotoPrivacySettings.this);
                }
            }
        }.execute();
    }

    /*
     * This method opens the image full screen when the show photo option is chosen
     */
    private void openFullScreenImage(String  imageUrl)
    {

        // ProfileImagePreviewActivity receives the URL under the extra key imageURL.
        Intent imageIntent = new Intent(this, ProfileImagePreviewActivity.class);
        Bundle extras = new Bundle();
        extras.putString("imageURL", imageUrl);
        imageIntent.putExtras(extras);
        startActivity(imageIntent);

    }

    private void uploadImage(String imageType,byte[] decodedImage)
    {

        // The dialog is created before dispatch and left open; onMessages dismisses it when
        // UpdateProcessor reports back.
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();

        // The category key and the bytes go into a single image update; null bytes, as sent by
        // removeImage, carry no image for that category.
        UpdateProcessor.dispatchUpdate(UpdateModel.createImageUpdate(imageType, decodedImage, "", ""));


        // The camera temp file is no longer needed once its bytes have been decoded into the
        // update.
        if(tempCameraFile!=null)
            tempCameraFile.delete();

    }

    private void removeImage(String imageType)
    {
        // Removal reuses the upload path with null bytes, so it also shows the dialog and waits
        // for onMessages.
        uploadImage(imageType,null);
    }


    /*
     * Shows a dialog with the photo options of the chosen category
     */
    private void showImageOptions(CharSequence[] options, final String imageUrl ) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle("");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the tapped item's index in options; with newPhotoOptions only 0 and 1
                // can occur.
                if (which == 0) {
                    requestCameraPermission();
                }
                else if (which == 1) {
                    openGallery();
                }
                else if(which == 2)
                {
                    openFullScreenImage(imageUrl);
                }
                else if (which == 3)
                {
                    // Removes the category recorded in imageKey by the pick method that built this
                    // dialog.
                    removeImage(imageKey);
                }

                dialog.dismiss();

            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();

    }


    @Override
    public void onClick(View v) {

        // Each category row starts its own pick method; the custom row opens CustomPhotoPrivacy
        // instead of a photo dialog.
        switch (v.getId()) {

            case R.id.outsidePhoneBookly:
                pickOutsidePhoto();
                break;
            case R.id.friendsly:
                pickFriendsPhoto();
                break;
            case R.id.blockedly:
                pickBlockedPhoto();
                break;
            case R.id.customly:
                startActivity(new Intent(this, CustomPhotoPrivacy.class));
                break;
        }
    }


    /*
     * This method requests camera permission from the user. On success it opens the camera for image capture.
     * The captured image is cropped and then decoded using ImageDecoder
     */
    public void requestCameraPermission() {

        // Camera and storage access are requested together, and onGranted hands the granted list
        // to onPermissionsChecked.
        PermissionHelper.with(PhotoPrivacySettings.this)
                .request(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .ifNecessary()
                .withRationale(getString(R.string.zapbuddy_needs_access_to_your_camera), new int[]{R.drawable.ic_camera_white})
                .onGranted(this::onPermissionsChecked)
                .execute();
    }
    private void onPermissionsChecked(final List<String> permissions) throws Exception
    {


        // The camera opens only when CAMERA is among the permissions passed in.
        if(permissions.contains( Manifest.permission.CAMERA)) {

            openCamera();
        }
    }


    public void openGallery() {

        // Request code 1 marks a gallery pick in onActivityResult, where its data URI becomes the
        // crop source.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    private void openCamera() {

        try {
            // The capture goes to a temp file in the external cache; if creation throws,
            // tempCameraFile is not assigned here.
            tempCameraFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // EXTRA_OUTPUT is set only when the temp file exists and some app can handle the capture
        // intent.
        if (tempCameraFile != null && captureImage.resolveActivity(getPackageManager()) != null) {
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getFileUri(this, tempCameraFile));
        }

        // Request code 0 marks a camera capture; the intent is started even when no output file
        // was attached.
        startActivityForResult(captureImage, 0);

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        // PermissionHelper needs this callback forwarded to finish the request started in
        // requestCameraPermission and to call onGranted.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // A cancel from the camera, gallery or crop screen ends here, with nothing uploaded and
        // imageKey left as it was.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode)
        {
            case 0:
            case 1:
                if (resultCode == RESULT_OK) {

                    // Camera and gallery results both go to a square crop written to the fixed
                    // cache file named cropped, so each crop overwrites the last.
                    Uri outputFile = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Uri source = null;
                    if (result != null) {
                        // A gallery pick returns its image URI in the data, while a camera capture
                        // with EXTRA_OUTPUT normally returns none, so the temp file is used
                        // instead.
                        source = result.getData();
                    }
                    if (source == null) {
                        if (tempCameraFile != null)
                            source = Uri.fromFile(tempCameraFile);
                    }

                    com.soundcloud.android.crop.Crop.of(source, outputFile).asSquare().start(this);

                }

                break;
            // crop result
            case 6709:
                if (resultCode == RESULT_OK) {
                    // Only a successful crop is decoded and uploaded.
                    handleCropResult(result);
                }
                    break;
        }
    }

    /*
     * Called by UpdateProcessor when an update has finished.
     * Reloads the images and dismisses the progress dialog.
     */
    @Override
    public void onMessages(ArrayList<UpdateModel> updateModel) {

        Log.e("","");

        // Runs after any update batch UpdateProcessor reports: it rereads all three images from
        // the own contact and dismisses the upload dialog.
        loadProfileImages();
        DialogUtils.dismissDialog(progressDialog);

    }

}
