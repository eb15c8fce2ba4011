package com.soldanix.zapbuddy.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.AttachmentLocation.PlacePickerActivity;
import com.soldanix.zapbuddy.MediaPicker.MTSMediaPickerActivity;

import java.io.File;
import java.io.IOException;

/**
 * Starts the pickers behind the attachment menu (media picker, camera, video capture, place
 * picker, contacts, audio and document pickers) with the system intents, and holds the file the
 * camera writes to. The request codes below are the one table every attachment host uses, so a
 * picker's result reaches the handler meant for it.
 */
public class AttachmentHelper {

    private static final String TAG = AttachmentHelper.class.getSimpleName();

    /** Camera photo: the captured file (getPendingUri) goes to the JPEG editor. */
    public static final int REQUEST_CAMERA = 1;
    /** Media picker: one item opens the editor or trimmer, several are sent. */
    public static final int REQUEST_MEDIA = 2;
    /** Document picker: sent with its name and size. */
    public static final int REQUEST_DOCUMENT = 3;
    /** Contact picker: the picked contact opens the contact share editor. */
    public static final int REQUEST_CONTACT = 4;
    /** Video capture: the captured video goes to the trimmer. */
    public static final int REQUEST_VIDEO = 5;
    /** A GIF to open in the image editor. */
    public static final int REQUEST_GIF = 6;
    /** Place picker: sent as "lat,lng". */
    public static final int REQUEST_LOCATION = 7;
    /** Contact share editor: its vCard is sent. */
    public static final int REQUEST_CONTACT_SHARE = 8;
    /** Image or GIF editor: the edited media and caption are sent. */
    public static final int REQUEST_EDITED_MEDIA = 9;
    /** Audio picker: sent as an audio file. */
    public static final int REQUEST_AUDIO = 10;
    /** A received contact was added (MTSContactDetailActivity answers with this code). */
    public static final int REQUEST_CONTACT_ADDED = 2323;

    /** Static because the camera starters are static; one capture is pending at a time. */
    private static Uri pendingUri;

    /** The host that shows the menu; the pickers start from the fragment or activity given to each call. */
    public AttachmentHelper(Activity activity) {
    }

    public Uri getPendingUri() {
        return pendingUri;
    }

    public Uri getCapturedUri() {
        return pendingUri;
    }

    public void launchCapture(Fragment fragment, int requestCode) {
        startCamera(fragment, requestCode);
    }

    public void startContactPicker(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(contactIntent(), requestCode);
    }

    public void startContactPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(contactIntent(), requestCode);
    }

    public static void startMediaPicker(Fragment fragment, String title, int requestCode) {
        fragment.startActivityForResult(mediaPickerIntent(fragment.getActivity(), title), requestCode);
    }

    public static void startMediaPicker(Activity activity, String title, int requestCode) {
        activity.startActivityForResult(mediaPickerIntent(activity, title), requestCode);
    }

    /** Nothing starts when no capture file can be made. */
    public static void startCamera(Fragment fragment, int requestCode) {
        Intent intent = cameraIntent(fragment.getActivity());
        if (intent != null) fragment.startActivityForResult(intent, requestCode);
    }

    public static void startCamera(Activity activity, int requestCode) {
        Intent intent = cameraIntent(activity);
        if (intent != null) activity.startActivityForResult(intent, requestCode);
    }

    public static void startVideoCapture(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
    }

    public static void startVideoCapture(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
    }

    public static void startLocationPicker(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PlacePickerActivity.class), requestCode);
    }

    public static void startLocationPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PlacePickerActivity.class), requestCode);
    }

    public static void startAudioPicker(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(contentIntent("audio/*"), requestCode);
    }

    public static void startAudioPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(contentIntent("audio/*"), requestCode);
    }

    public static void startDocumentPicker(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(contentIntent("*/*"), requestCode);
    }

    public static void startDocumentPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(contentIntent("*/*"), requestCode);
    }

    private static Intent mediaPickerIntent(Context context, String title) {
        Intent intent = new Intent(context, MTSMediaPickerActivity.class);
        intent.putExtra("toolbar_title", title);
        return intent;
    }

    private static Intent contactIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    private static Intent contentIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    private static Intent cameraIntent(Context context) {
        try {
            // The camera writes into the external cache dir, which the file provider serves.
            File file = File.createTempFile("capture", ".jpg", context.getExternalCacheDir());
            pendingUri = FileUris.getFileUri(context, file);
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, e);
            pendingUri = null;
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
