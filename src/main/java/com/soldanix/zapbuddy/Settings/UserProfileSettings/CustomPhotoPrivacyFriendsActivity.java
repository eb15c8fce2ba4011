/*
 * Lists the user's contacts and lets them send a custom profile photo addressed to one of them.
 * The list holds contacts with an unblocked user, minus any contact that has a matching
 * UserProfile with both imageURL and bio set. The search box filters this list by name. Tapping a
 * row stores selectedFriend and offers camera or gallery. The picked image goes through the Crop
 * screen as a square, is decoded to bytes off the main thread, and is dispatched through
 * UpdateProcessor. The activity stays registered with UpdateProcessor while it exists; each
 * message batch reloads the list and dismisses the progress dialog shown during the upload.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.ImageDecodeException;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ImageOptions;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import app.model.Contact;
import app.model.UserProfile;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomPhotoPrivacyFriendsActivity extends AppCompatActivity implements androidx.appcompat.widget.SearchView.OnQueryTextListener, MessageListCallback {

    /**
     * Holds the rows currently on screen, which may be a filtered subset of friends; the row click
     * reads its list, so a tapped position always matches a visible row.
     */
    private CustomPhotoPrivacyFriendsActivity.FriendsAdapter adapter;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Unfiltered result of the last loadFriends call. filterFriends always searches this list, so
     * deleting characters from the query widens the results again.
     */
    private ArrayList<Contact> friends;
    /**
     * Temp file for a camera capture. onActivityResult also uses it as the image source when the
     * result intent carries no URI, and uploadPhoto deletes it after dispatch.
     */
    private File photoFile;
    /**
     * Set on row tap and read in uploadPhoto after the dialog, camera or gallery, and crop round
     * trips; it lives only as long as this instance.
     */
    private Contact selectedFriend;
    private static final String TAG = "CustomPhotoPrivacyFriendsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_photo_privacy_friends);
        // Registration makes onMessages fire for incoming updates; onDestroy removes it so the
        // processor's list stops referencing a finished activity.
        UpdateProcessor.getInstance().listeners.add(this);
        // Must run before setupRecyclerView, which uses the recyclerView field assigned here.
        initViews();
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupSearchView(Menu menu) {
        final android.app.SearchManager searchManager =
                (android.app.SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search view take the full toolbar width instead of its default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        filterFriends(newText);
        // Returning false leaves the SearchView free to run its default submit handling after the
        // list is filtered.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        filterFriends(query);
        return false;
    }

    /**
     * Case-insensitive substring match on getDisplayNameOrStatus. For example, the query "AN"
     * matches "Joanna". An empty query matches every contact, because contains("") is true. Relies
     * on friends already being set by setupRecyclerView.
     */
    private void filterFriends(String query) {
        ArrayList<Contact> newFilteredList = new ArrayList<>();
        for (Contact contact : friends) {
            String name = contact.getUser().getDisplayNameOrStatus().toLowerCase();
            query = query.toLowerCase();
            if (name.contains(query)) {
                newFilteredList.add(contact);
            }
        }
        adapter.setFriends(newFilteredList);
    }

    public void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Custom Friends");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView =
                (RecyclerView) findViewById(R.id.custom_photo_privacy_friends_list);
    }

    // Unblocked friends that have no custom profile photo yet
    private List<Contact> loadFriends() {
        // The Realm is closed on both return paths. Contacts are copied out with copyFromRealm, so
        // they stay readable after the close.
        Realm realm = Realm.getDefaultInstance();
        List<Contact> filteredList = new ArrayList<>();
        // Only used to test whether any UserProfile exists; when none does, every unblocked
        // contact is returned without per-contact queries.
        List<UserProfile> profiles = new ArrayList<>(realm.where(UserProfile.class).findAll());
        // isNotNull("user") guarantees getUser() is non-null for the filtering, query and binding
        // code that calls it. Results are sorted by name ascending.
        List<Contact> friends = new ArrayList<>(realm.copyFromRealm(realm.where(Contact.class).isNotNull("user").and()
                .equalTo("user.blocked", false).sort("name", Sort.ASCENDING).findAll()));
        if (profiles.isEmpty()) {
            realm.close();
            return friends;
        } else {
            for (Contact contact : friends) {
                // One query per contact, matching user.userNumber against the contact's getPhoto()
                // value. A contact is excluded only if the matching profile has both imageURL and
                // bio non-empty. For example, a profile with an image but an empty bio keeps its
                // contact in the list.
                UserProfile profile = realm.where(UserProfile.class)
                        .equalTo("user.userNumber",
                                contact.getUser().getPhoto()).and()
                        .isNotEmpty("imageURL").and().isNotEmpty("bio").findFirst();
                if (profile == null) {
                    filteredList.add(contact);
                }
            }
            realm.close();
            return filteredList;
        }
    }

    public void setupRecyclerView() {
        // At first this.friends and the adapter share one list; later refreshFriends and
        // filterFriends give the adapter new lists.
        this.friends = new ArrayList<>(loadFriends());

        adapter = new CustomPhotoPrivacyFriendsActivity.FriendsAdapter(friends, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d("onItemClick", "clicked position:" + position);
                selectedFriend = adapter.friends.get(position);
                showPhotoOptions();
            }
        });
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this,
                1, 70));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> newMessages) {
        refreshFriends();
        DialogUtils.dismissDialog(progressDialog);
    }

    public void refreshFriends() {
        ArrayList<Contact> freshFreinds =
                new ArrayList<>(loadFriends());
        this.friends = freshFreinds;
        adapter.setFriends(freshFreinds);
    }

    public void showPhotoOptions() {
        // Item index 0 leads to the camera, after the permission request, and index 1 to the
        // gallery; the dialog is dismissed after either.
        CharSequence items[] = new CharSequence[]{"Take Photo", "Choose Existing Photo"};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    requestCameraPermission();
                } else if (which == 1) {
                    pickFromGallery();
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

    public void requestCameraPermission() {
        // Asks for both camera and storage access. The listener receives the permission list, and
        // handlePermissions decides from it.
        PermissionHelper.with(this)
                .permissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .build()
                .rationale(getString(R.string.zapbuddy_needs_access_to_your_camera), new int[] {R.drawable.ic_camera_white})
                .listener(permissions -> handlePermissions(permissions))
                .start();

    }

    private void handlePermissions(List permissions) throws Exception {
        // Only CAMERA being in the list starts the capture; the storage permission is not checked
        // here.
        if (permissions.contains(android.Manifest.permission.CAMERA)) {
            takePhoto();
        }
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 marks the gallery; onActivityResult handles it in the same case as the
        // camera's code 0.
        startActivityForResult(intent, 1);
    }

    private void takePhoto() {

        try {
            // If creation throws, photoFile keeps its earlier value, which is null on a first
            // attempt.
            photoFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is added only when a temp file exists and some app resolves the capture
        // intent; otherwise the intent is started without it.
        if (photoFile != null && intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getFileUri(this, photoFile));
        }

        startActivityForResult(intent, 0);
    }

    private void cropImage(Intent data) {
        // Decoding runs in doInBackground. onPostExecute then runs handleResult on the UI thread,
        // which either uploads or shows the error toast when decoding failed and returned null.
        AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                // Reads the cropped image URI that the Crop screen placed in its result intent.
                final Uri path = com.soundcloud.android.crop.Crop.getOutput(data);
                try {
                    return ImageDecoder.decode(CustomPhotoPrivacyFriendsActivity.this, path, new ImageOptions()).toBytes();
                } catch (ImageDecodeException e) {
                    Log.w(TAG, e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(byte[] imageData) {
                handleResult(imageData);
            }

            protected void handleResult(final byte[] imageData) {
                if (imageData != null) {
                    uploadPhoto("image4", imageData);
                } else {
                    DialogUtils.showToast(getResources().getString(R.string.error_setting_photo), CustomPhotoPrivacyFriendsActivity.this);
                }


            }
        };
        task.execute();
    }

    private void uploadPhoto(String filePath, byte[] imageData) {

        // This dialog stays up until onMessages dismisses it.
        progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();
        // The update is addressed by the selected friend's getPhoto() value, the same key
        // loadFriends matches against user.userNumber.
        UpdateModel update = UpdateModel.createImageUpdate(filePath, imageData, selectedFriend.getUser().getPhoto(), "");
        UpdateProcessor.dispatchUpdate(update);
       if(photoFile != null)
        photoFile.delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so PermissionHelper can call the listener set in
        // requestCameraPermission.
        PermissionHelper.onResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancel from the camera, gallery or crop screen ends handling here.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 0:
            case 1:
                if (resultCode == RESULT_OK) {
                    // Every crop writes to the same "cropped" file in the cache dir, replacing the
                    // previous one.
                    final Uri output = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Uri imageUri = null;
                    // A gallery pick returns the image URI in the intent data. A camera capture
                    // given EXTRA_OUTPUT may return no data, so the temp file's URI is used
                    // instead.
                    if (result != null) {
                        imageUri = result.getData();
                    }
                    if (imageUri == null) {
                        if (photoFile != null) {
                            imageUri = Uri.fromFile(photoFile);
                        }
                    }
                    com.soundcloud.android.crop.Crop.of(imageUri, output).asSquare().start(this);
                }
                break;
            // Result of the crop screen
            case 6709:
                if (resultCode == RESULT_OK) {
                    // cropImage reads the cropped output location from this result intent.
                    cropImage(result);
                }
                break;
        }
    }


    /**
     * An inner class, so it can reach the activity. setFriends replaces its list wholesale and
     * redraws every row.
     */
    public class FriendsAdapter extends RecyclerView.Adapter {

        private ArrayList<Contact> friends;
        private ItemClickListener listener;

        public FriendsAdapter(ArrayList<Contact> friends,
                                   ItemClickListener listener) {
            this.friends = friends;
            this.listener = listener;
        }

        /*ViewHolder inflation*/
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        /*Load row data*/
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns only FriendViewHolder instances.
            bindRow((CustomPhotoPrivacyFriendsActivity.FriendsAdapter.FriendViewHolder) holder, position);
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {

            public TextView statusView, nameView;
            public ImageView avatarView;

            public FriendViewHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.fname);
                statusView = (TextView) v.findViewById(R.id.fstatus);
                avatarView = (ImageView) v.findViewById(R.id.imageViewfList);
            }
        }


        public FriendViewHolder inflateRow(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.friends_row_layout, parent, false);
            final FriendViewHolder holder =
                    new FriendViewHolder(view);
            // The listener is attached once per inflated row and reads the holder's position at
            // click time, so recycled rows report their current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder.getPosition());

                }
            });
            return holder;
        }

        public void bindRow(FriendViewHolder holder, int position) {
            Contact contact = friends.get(position);

            // Rows show getDisplayNameOrStatus as the name and getDecodedPhotoThumbnail as the
            // status line.
            holder.nameView.setText(contact.getUser().getDisplayNameOrStatus());
            holder.statusView.setText(contact.getUser().getDecodedPhotoThumbnail());
            // The avatar loads from getNicknameOrEmpty through Glide; ic_person shows while
            // loading and after a failed load.
            String imageUrl = contact.getUser().getNicknameOrEmpty();
            GlideHelper.glideWith(holder.itemView)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_person)
                    .centerCrop()
                    .error(R.drawable.ic_person)
                    .into(holder.avatarView);

        }

        @Override
        public int getItemCount() {
            return this.friends.size();
        }

        public void setFriends(ArrayList<Contact> friends) {
            // Keeps the given list by reference rather than copying it.
            this.friends = friends;
            notifyDataSetChanged();
        }


    }

}
