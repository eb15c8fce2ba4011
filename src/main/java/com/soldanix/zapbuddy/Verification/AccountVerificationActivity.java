package com.soldanix.zapbuddy.Verification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.NotificationSetting;
import app.model.Contact2;

import com.soldanix.zapbuddy.AppUtilities.AppEvents.LocationEvent;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.ThumbnailEncoder;
import com.soldanix.zapbuddy.AppUtilities.ImageDecodeException;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ImageOptions;
import com.soldanix.zapbuddy.AppUtilities.JsonFieldChecks;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.Settings.UserProfileSettings.LocationMapsActivity;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.bluetooth.PreferenceStore;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile step of signup. It collects name, status, phone, an optional photo and a location, sends
 * them as JSON, and stores the returned user locally before finishing. isNewSignup chooses between
 * postJson with request id 1000 and putJson with request id 1100; both use the same endpoint
 * argument.
 */
public class AccountVerificationActivity extends AppCompatActivity implements View.OnClickListener, HttpRequest.ResponseListener{

    private final static String TAG = AccountVerificationActivity.class.getSimpleName();
    private Button uploadImageButton, locationButton, nextButton;
    private EditText usernameEditText, statusEditText, phoneEditText;
    private ImageView largeImageView, circleImageView;
    private boolean isNewSignup;

    private String latitude;
    private String longitude;

    //Used to store the last camera capture File.
    private File captureFile;
    private byte[] photoBytes;
    private RequestController requestManager;
    private ProgressDialog progressDialog;


    /**
     * userName is a JSON string, not a plain name. loadUserInfo parses it for userNumber, and on
     * edits also for userName, userStatus, userImageURL and optionally latitude/longitude.
     */
    public static void start(Context context, String userName, boolean isNew){
        Intent starter = new Intent(context, AccountVerificationActivity.class);
        starter.putExtra("isNewSignup", isNew);
        starter.putExtra("userInfo", userName);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_signup_new);
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationEvent event) {
        Log.e(TAG, "onEvent : " + event.getLatLng());
        try {
            // Expects "lat,lng". For example "12.5,77.1" gives latitude "12.5" and longitude
            // "77.1". With no comma, latitude is still overwritten before the index fails, so
            // longitude keeps its old value. A null getLatLng leaves both unchanged.
            String lat_lng[] = event.getLatLng().split(",");
            latitude = lat_lng[0];
            longitude = lat_lng[1];

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        largeImageView = (ImageView) findViewById(R.id.imageViewLarge);
        circleImageView = (ImageView) findViewById(R.id.circleView);

        usernameEditText = (EditText) findViewById(R.id.usaernameEditText);
        statusEditText = (EditText) findViewById(R.id.editTextStatus);
        phoneEditText = (EditText) findViewById(R.id.mobNumEditText);

        uploadImageButton = (Button) findViewById(R.id.uploadImageBtn);
        locationButton = (Button) findViewById(R.id.btnLocation);
        nextButton = (Button) findViewById(R.id.nextBtn);

        nextButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        uploadImageButton.setOnClickListener(this);

        // Defaults to false, so a missing extra is treated as editing an existing account.
        isNewSignup = getIntent().getBooleanExtra("isNewSignup", false);
        loadUserInfo();

    }

    /**
     * A new signup only prefills the phone. An edit needs every key read by getString. The first
     * missing one jumps to the outer catch, so fields set before it stay and later ones do not.
     * Location has its own try so that missing coordinates don't skip the image loads.
     */
    private void loadUserInfo() {

        try {
            if (isNewSignup) {
                JSONObject userInfo = new JSONObject(getIntent().getStringExtra("userInfo"));
                String userNumber = userInfo.getString("userNumber");
                phoneEditText.setText(userNumber);
            } else {
                JSONObject userInfo = new JSONObject(getIntent().getStringExtra("userInfo"));
                String userName = userInfo.getString("userName");
                String userStatus = userInfo.getString("userStatus");
                String userNumber = userInfo.getString("userNumber");
                String userImageURL = userInfo.getString("userImageURL");

                if(TextUtils.isEmpty(userStatus)){
                    // An empty status gets this default, which is then submitted unless the user
                    // edits it.
                    userStatus = "Hey. Now you can Zap me up !";
                }
                // Stored text is encoded; decodeText reverses the encodeText applied in
                // submitAccount.
                usernameEditText.setText(DialogUtils.decodeText(userName), TextView.BufferType.EDITABLE);
                statusEditText.setText(DialogUtils.decodeText(userStatus), TextView.BufferType.EDITABLE);
                phoneEditText.setText(userNumber);

                try{
                    latitude = userInfo.getString("latitude");
                    longitude = userInfo.getString("longitude");
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }


                GlideHelper
                        .glideWith(this)
                        .load(userImageURL)
                        .centerCrop()
                        .into(largeImageView);



                GlideHelper
                        .glideWith(this)
                        .load(userImageURL)
                        .placeholder(R.drawable.ic_person)
                        .circleCrop()
                        .error(R.drawable.ic_person)
                        .into(circleImageView);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown before validation, so an invalid form must dismiss it here. On a
     * successful send it stays up until finishSignup dismisses it.
     */
    private void submitAccount() {

        progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait), false, this);
        progressDialog.show();
        if(!validateInputs()) {
            progressDialog.dismiss();
            return;
        }

        try {
            String userImage = "";
            String userImageThumbnail = "";

            // photoBytes is set only after a crop decodes successfully. The encoders take a path,
            // so the bytes go through a cache file, which is deleted after both encodings.
            if(photoBytes != null){
                File cacheFile = MediaStorage.saveToCacheFile(photoBytes);
                String imagePath = cacheFile.getAbsolutePath();

                userImage = ThumbnailEncoder.encodeFullImageFromPath(imagePath);
                userImageThumbnail = ThumbnailEncoder.encodeSmallThumbnailFromPath(imagePath);

                if(cacheFile != null) cacheFile.delete();
            }

            JSONObject accountJson = new JSONObject();
            accountJson.put("userName", DialogUtils.encodeText(usernameEditText.getText().toString()));
            accountJson.put("userNumber", phoneEditText.getText().toString());
            // userId and userNumber both carry the phone field text.
            accountJson.put("userId", phoneEditText.getText().toString());
            accountJson.put("userStatus", DialogUtils.encodeText(statusEditText.getText().toString()));
            accountJson.put("deviceType", "1");
            accountJson.put("resetSettings", "1");
            accountJson.put("appVersion", DialogUtils.getAppVersion());
            // While no location was picked these are null, and JSONObject.put with a null value
            // leaves the key out of the request.
            accountJson.put("latitude",latitude);
            accountJson.put("longitude",longitude);
            accountJson.put("deviceModel",DialogUtils.getDeviceModel());
            accountJson.put("deviceId",DialogUtils.getDeviceId());
            accountJson.put("userImage", userImage);
            accountJson.put("userImageThumbnail", userImageThumbnail);

            // PNToken is always present, as an empty string when there is no push token.
            if(!TextUtils.isEmpty(AppLockManager.getInstance().getPushToken()))
                accountJson.put("PNToken", AppLockManager.getInstance().getPushToken());
            else
                accountJson.put("PNToken", "");


            requestManager = new RequestController(this);
            if(isNewSignup) {
                requestManager.setRequestId(1000);
                requestManager.postJson(accountJson.toString(), EmojiConfig.getInstance().decrypt("rdEzGNLs9gSjmg6kgUwWRs9GBIagrPVjfauT6CbDGwA="));
            }
            else{
                requestManager.setRequestId(1100);
                requestManager.putJson(accountJson.toString(), EmojiConfig.getInstance().decrypt("rdEzGNLs9gSjmg6kgUwWRs9GBIagrPVjfauT6CbDGwA="));
            }


        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The username must be non-blank after trimming, while the phone only has to be non-empty, so
     * whitespace passes. Only the first failing rule is toasted.
     */
    private boolean validateInputs(){
        String error = "";
        boolean isValid = false;

        if(TextUtils.isEmpty(usernameEditText.getText().toString().trim())){
            error = "Invalid Username !!!";
        }
        else if(TextUtils.isEmpty(phoneEditText.getText())){
            error = "Invalid Phone number !!!";
        }
        else{
            isValid = true;
        }

        if(!isValid)
            DialogUtils.showToast(error, this);
        return isValid;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnLocation){
            // Unset coordinates are formatted as "null,null". The chosen location comes back
            // through onEvent.
            LocationMapsActivity.startWithLocation(this, "SignupLocation",
                    String.format("%s,%s", latitude, longitude));
        }
        else if(view.getId() == R.id.uploadImageBtn){
            showPhotoChooser();
        }
        else if(view.getId() == R.id.nextBtn) {
            AccountVerificationActivity activity = this;
            PermissionHelper.with(this)
                    .permissions( new String[]{ "android.permission.WRITE_CONTACTS",
                            "android.permission.READ_CONTACTS",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"})
                    .build()
                    .rationale(getString(R.string.SignupActivity_zapbuddy_needs_access_to_your_contacts_and_media_in_order_to_connect_with_friends),
                            new int[]{R.drawable.ic_contacts, R.drawable.ic_folder})
                    .onComplete(() -> activity.submitAccount())
                    .request();
        }
    }

    /**
     * Present a dialog box offering the user options how to add an image
     * to their profile.
     */
    private void showPhotoChooser() {
        final CharSequence[] items = {
                "Take Photo",
                "Choose Existing Photo"
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the order of items: 0 is the camera, 1 the gallery.
                if (which == 0){
                    requestCameraPermission();
                }
                else if (which == 1) {
                    pickExistingPhoto();
                }
                dialog.dismiss();
            }
        });
        dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();

    }

    public void requestCameraPermission() {
        AccountVerificationActivity activity = this;
        PermissionHelper.with(this)
                .permissions( new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" })
                .build()
                .rationale(getString(R.string.zapbuddy_needs_access_to_your_camera),
                        new int[]{R.drawable.ic_camera_white})
                .onResult(permissions -> activity.onPermissionsResult(permissions))
                .request();
    }


    private void onPermissionsResult(List<String> permissions) throws Exception
    {
        // The camera opens only when CAMERA is among the reported permissions; storage alone is
        // not enough.
        if (permissions.contains("android.permission.CAMERA")) {
            launchCamera();
        }
    }

    public void pickExistingPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is handled together with the camera's 0 in onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void launchCamera() {
        try {
            // If creation throws, captureFile keeps its previous value, which is null on the first
            // attempt. The intent is then sent without EXTRA_OUTPUT.
            captureFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureFile != null && cameraIntent.resolveActivity(getPackageManager()) != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getFileUri(this, captureFile));
        }
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * Decoding runs in the background. On ImageException the result is null, a toast is shown and
     * photoBytes keeps any earlier photo.
     */
    private void loadCroppedImage(final Intent data) {
        new AsyncTask<Void, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(Void... voids) {
                try {
                    return ImageDecoder.decode(AccountVerificationActivity.this, com.soundcloud.android.crop.Crop.getOutput(data), new ImageOptions()).toBytes();
                } catch (ImageDecodeException e) {
                    Log.w(TAG, e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(byte[] imageBytes) {

                if (imageBytes != null) {
                    photoBytes = imageBytes;

                    GlideHelper
                            .glideWith(AccountVerificationActivity.this)
                            .load(photoBytes)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .into(largeImageView);

                    GlideHelper
                            .glideWith(AccountVerificationActivity.this)
                            .load(photoBytes)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .circleCrop()
                            .into(circleImageView);

                } else {
                    DialogUtils.showToast(getResources().getString(R.string.error_setting_photo), AccountVerificationActivity.this);
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // nothing to do when the request was canceled
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        /*
         * Both the camera and the picker results are passed on to the crop
         * activity, whose result is then loaded as the profile photo.
         */
        switch (requestCode) {
            case 0:
            case 1:
                if (resultCode == RESULT_OK) {
                    // Every crop writes to the same "cropped" file in the cache dir, replacing the
                    // previous one.
                    Uri tmpFileUri = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
                    // the pick activity intent may have its own uri
                    Uri pickedUri = null;
                    // A gallery pick returns its URI in data. A camera capture with EXTRA_OUTPUT
                    // is found through captureFile instead. If both are absent, null is passed on.
                    if (data != null) pickedUri = data.getData();
                    // as a fallback we use the capture file uri
                    if (pickedUri == null && this.captureFile != null)
                        pickedUri = Uri.fromFile(this.captureFile);
                    com.soundcloud.android.crop.Crop.of(pickedUri, tmpFileUri).asSquare().start(this);
                }
                break;
            case 6709:
                if (resultCode == RESULT_OK) {
                    loadCroppedImage(data);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so that the PermissionHelper callbacks used above can fire.
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Builds the own User from the server reply and hides it under the display name "You". It also
     * fills in the app's own account user: muted, named after the app, with the launcher icon as
     * its images. Each field pair is copied only when both keys exist; otherwise it stays an empty
     * string.
     */
    private void saveUserProfile(JSONObject userInfo) {
        Realm.getDefaultInstance().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    Contact2 user = Contact2.fromJson(userInfo, realm);
                    user.setIsMe(true);
                    user.setDisplayName("You");
                    user.setHidden(true);

                    Contact2 appUser = realm.createObject(Contact2.class, EmojiConfig.getInstance().decrypt("ogPM/gi2PfIfQVoeYjZCeA=="));
                    appUser.setNotificationSetting(NotificationSetting.getOrCreateSetting(realm, EmojiConfig.getInstance().decrypt("ogPM/gi2PfIfQVoeYjZCeA==")));

                    appUser.setMuted(true);
                    appUser.setDisplayName(getString(R.string.app_name));
                    appUser.setAbout(getString(R.string.app_name));
                    appUser.setPassword(DialogUtils.getResourceUri(R.mipmap.ic_launcher));
                    appUser.setImageThumbnail(DialogUtils.getResourceUri(R.mipmap.ic_launcher));

                    String latlng1 = "";
                    String latlng = "";
                    String latlng3 = "";
                    String userPhoto1URL = "";
                    String userPhoto1ThumbnailURL = "";
                    String userPhotoURL = "";
                    String userPhotoThumbnail = "";
                    String userPhoto3URL = "";
                    String userPhoto3ThumbnailURL = "";

                    if (JsonFieldChecks.hasNonEmptyField("latitude1", userInfo) && JsonFieldChecks.hasNonEmptyField("longitude1", userInfo)) {
                        latlng1 = String.format("%s,%s", userInfo.get("latitude1"), userInfo.get("longitude1"));
                    }

                    if (JsonFieldChecks.hasNonEmptyField("latitude", userInfo) && JsonFieldChecks.hasNonEmptyField("longitude", userInfo)) {
                        latlng = String.format("%s,%s", userInfo.get("latitude"), userInfo.get("longitude"));
                    }

                    if (JsonFieldChecks.hasNonEmptyField("latitude3", userInfo) && JsonFieldChecks.hasNonEmptyField("longitude3", userInfo)) {
                        latlng3 = String.format("%s,%s", userInfo.get("latitude3"), userInfo.get("longitude3"));
                    }

                    if (JsonFieldChecks.hasNonEmptyField("userImage1URL", userInfo) && JsonFieldChecks.hasNonEmptyField("userImage1ThumbnailURL", userInfo)) {
                        userPhoto1URL = userInfo.get("userImage1URL").toString();
                        userPhoto1ThumbnailURL = userInfo.get("userImage1ThumbnailURL").toString();
                    }

                    if (JsonFieldChecks.hasNonEmptyField("userImageURL", userInfo) && JsonFieldChecks.hasNonEmptyField("userImageThumbnailURL", userInfo)) {
                        userPhotoURL = userInfo.get("userImageURL").toString();
                        userPhotoThumbnail = userInfo.get("userImageThumbnailURL").toString();
                    }

                    if (JsonFieldChecks.hasNonEmptyField("userImage3URL", userInfo) && JsonFieldChecks.hasNonEmptyField("userImage3ThumbnailURL", userInfo)) {
                        userPhoto3URL = userInfo.get("userImage3URL").toString();
                        userPhoto3ThumbnailURL = userInfo.get("userImage3ThumbnailURL").toString();
                    }



                    // Mapping: userImage1URL goes to imageUrl1, userImageURL to the main photo and
                    // userImage3URL to photo2. Coordinates are joined as "lat,lng", for example
                    // 12.5 and 77.1 give "12.5,77.1".
                    user.setImageUrl1(userPhoto1URL);
                    user.setPhoto1(userPhoto1ThumbnailURL);
                    user.setPassword(userPhotoURL);
                    user.setImageThumbnail(userPhotoThumbnail);
                    user.setPhoto2(userPhoto3URL);
                    user.setPhotoThumbnail2(userPhoto3ThumbnailURL);
                    user.setLatLng1(latlng1);
                    user.setLatLng(latlng);
                    user.setLatLng3(latlng3);

                    realm.insertOrUpdate(user);
                    realm.insertOrUpdate(appUser);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                try {
                    // The token is marked as sent only when one exists. If "deviceId" is missing
                    // from the reply, getString throws and finishSignup is never reached.
                    if(!AppLockManager.getInstance().getPushToken().isEmpty())
                        AppLockManager.getInstance().setTokenSent(true);

                    AppLockManager.getInstance().setRegistered(true);
                    AppLockManager.getInstance().setAppVersion(DialogUtils.getAppVersion());
                    PreferenceStore.setBoolean("defaults.key.new.signup", true);
                    PreferenceStore.setString("deviceId", userInfo.getString("deviceId"));
                    finishSignup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens ConfigureAccountActivity only when account setup is still needed; this activity
     * finishes either way.
     */
    public void finishSignup(){
        DialogUtils.dismissDialog(progressDialog);
        if(AppLockManager.getInstance().isAccountSetupNeeded()){
            startActivity(new Intent(this, ConfigureAccountActivity.class));
        }
        finish();
    }

    /**
     * Both the create and update replies take this path, and id is not read. The "response" field
     * holds an encrypted JSON string that is decrypted and then parsed. A JSONException here means
     * nothing is saved.
     */
    @Override
    public void onSuccess(JSONObject response, int id) {
        try {
           String jsonStr = EmojiConfig.getInstance().decrypt(String.valueOf(response.get("response")));
            JSONObject userObj = new JSONObject(jsonStr);
            saveUserProfile(userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception error, int id) {

    }
}
