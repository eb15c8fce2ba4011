/*
 * Builds a new group: the user enters a name, may attach a square-cropped photo, and picks
 * participants on AddRemoveParticipantsView, which reports back through onStringList. The photo
 * goes from the camera or the gallery through onActivityResult to the crop screen, then is decoded
 * in the background into photoBytes. Done validates the input, then writes the group, its creation
 * message and its chat thread in an async Realm transaction. After that transaction succeeds, the
 * group and its image JSON go out through MessageStatusHandler, and the screen posts an event,
 * deletes the camera file and finishes.
 */
package com.soldanix.zapbuddy.ChatWindow.GroupChat;

import app.model.Message;
import app.model.ChatThread;
import app.model.Contact;
import app.model.Group;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.ImageDecodeException;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ImageOptions;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.soldanix.zapbuddy.callbacks.StringListCallback;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.soundcloud.android.crop.Crop;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateGroup extends AppCompatActivity implements View.OnClickListener, StringListCallback {

    private static final String TAG = CreateGroup.class.getSimpleName();
    private Button doneButton;
    private Button uploadImageButton;
    private LinearLayout addParticipantsLayout;
    private LinearLayout participantsHeader;

    private ImageView largeImageView;
    private ImageView circleImageView;

    private EditText groupNameInput;
    private TextView participantsCountView;

    private RecyclerView participantsList;
    /**
     * The single list object shared with FriendsAdapter and passed to
     * AddRemoveParticipantsView.start; onStringList refills it in place.
     */
    private ArrayList<Contact> participants;
    private FriendsAdapter adapter;

    /**
     * Temporary file the camera writes to. It is used as the crop source when the camera result
     * has no data URI and is deleted in cleanupAndFinish.
     */
    private File cameraFile;
    /**
     * Decoded cropped photo. It stays null until a crop succeeds, and createGroup saves it only
     * when set.
     */
    private byte[] photoBytes;

    public static void start(Context context) {
        Intent intent = new Intent(context, CreateGroup.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_new_group);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_createGroup);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Create Group");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        largeImageView = (ImageView) findViewById(R.id.imageViewLarge);
        circleImageView = (ImageView) findViewById(R.id.circleView);
        participantsHeader = (LinearLayout) findViewById(R.id.particpantshead);
        participantsCountView = (TextView) findViewById(R.id.tvheadparticipants);
        participantsList = (RecyclerView) findViewById(R.id.contactsRV);
        addParticipantsLayout = (LinearLayout) findViewById(R.id.addly);
        doneButton = (Button) findViewById(R.id.doneBtn);
        uploadImageButton = (Button) findViewById(R.id.uploadImageBtn);
        groupNameInput = (EditText) findViewById(R.id.usaernameEditText);
        addParticipantsLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        uploadImageButton.setOnClickListener(this);

        // The list must exist before setupRecyclerView builds the adapter over it and before
        // updateParticipantsCount reads it.
        initParticipants();
        setupRecyclerView();
        updateParticipantsCount();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * With no participants the heading shows the plain string; with three it formats the count
     * resource with "3".
     */
    private void updateParticipantsCount(){
        if (getParticipantIds().isEmpty()){
            participantsCountView.setText(R.string.group_participants);
        }
        else {
            String formatted = String.format(getResources().getString(R.string.group_participants_with_count),
                    String.valueOf(getParticipantIds().size()));
            participantsCountView.setText(formatted);
        }
    }

    /**
     * Posts the activity event on EventBus before finishing, and removes the camera temp file if
     * one was created.
     */
    private void cleanupAndFinish(){
        EventBus.getDefault().post(AppEvents.ActivityEvent.MTSCreateNewChatActivity);

        if (cameraFile != null) cameraFile.delete();
        finish();
    }

    public void setupRecyclerView() {

        // Taps on rows are forwarded to onItemClick by adapter position.
        adapter = new FriendsAdapter(participants, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CreateGroup.this.onItemClick(position);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        participantsList.setLayoutManager(manager);
        participantsList.setItemAnimator(new DefaultItemAnimator());
        participantsList.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        participantsList.setAdapter(adapter);
    }

    public void initParticipants() {
        participants = new ArrayList<>();
    }

    public void onItemClick(int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addly:
                // Passes "" as the group id, so the picker treats no contact as an existing
                // member, and passes the current participants as the pre-selection.
                AddRemoveParticipantsView.start(this, "", this, participants);
                break;
            case R.id.doneBtn:
                createGroup();
                break;
            case R.id.uploadImageBtn:
                showPhotoChooser();
                break;
        }
    }

    private void showPhotoChooser(){
        CharSequence[] items = {"Take Photo", "Choose Existing Photo"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Item 0 goes through the camera permission flow; item 1 opens the gallery
                // directly.
                if (item == 0) {
                    requestCameraPermission();
                } else if (item == 1) {
                    pickFromGallery();
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    public void requestCameraPermission() {
        // Asks for camera and storage access, showing a rationale dialog if needed; only the
        // granted list reaches handlePermissions.
        PermissionHelper
                .with(this)
                .request(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .ifNecessary()
                .withRationaleDialog(getString(R.string.zapbuddy_needs_access_to_your_camera), new int[]{R.drawable.ic_camera_white})
                .onGranted(permissions -> handlePermissions(permissions))
                .execute();
    }

    private void handlePermissions(List<String> permissions) throws Exception {
        // Capture starts as long as the camera permission was granted, even if storage access was
        // refused.
        if (permissions.contains(Manifest.permission.CAMERA)) {
            captureFromCamera();
        }
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is handled by onActivityResult together with the camera's 0.
        startActivityForResult(intent, 1);
    }

    private void captureFromCamera() {
        try {
            // If the file cannot be created, cameraFile stays null, and the capture intent below
            // is sent without an output location.
            cameraFile = File.createTempFile("capture", "jpg", getExternalCacheDir());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Attaches the output URI only when there is a file and some app can handle the capture
        // intent.
        if (cameraFile != null && intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getFileUri(this, cameraFile));
        }

        startActivityForResult(intent, 0);
    }

    private void processCroppedImage(Intent scaledImage) {
        (new AsyncTask<Void, Void, byte[]>() {
            protected byte[] decodeImage(Void... dummy) {
                try {
                    final Uri scaledImageUri = Crop.getOutput(scaledImage);
                    // Reads the crop screen's output URI from the result intent and decodes it
                    // with default ImageOptions. A decode failure yields null, which displayImage
                    // reports as an error.
                    return ImageDecoder.decode(CreateGroup.this, scaledImageUri, new ImageOptions()).getBytes();
                } catch (ImageDecodeException ex) {
                    Log.w(TAG, ex);
                    return null;
                }
            }
            protected void displayImage(byte[] decodedImage) {
                if (decodedImage != null) {
                    photoBytes = decodedImage;
                    // Memory and disk caches are skipped, so each new photo is loaded from these
                    // bytes instead of a stored copy.
                    GlideHelper.glideWith(CreateGroup.this).load(photoBytes).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(largeImageView);
                    GlideHelper.glideWith(CreateGroup.this).load(photoBytes).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).circleCrop().into(circleImageView);
                } else {
                    DialogUtils.showMessage(getResources().getString(R.string.error_setting_photo), CreateGroup.this);
                }
            }
            protected byte[] doInBackground(Void... dummy) {
                return decodeImage();
            }

            protected void onPostExecute(byte[] result) {
                displayImage(result);
            }
        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from any request, whether camera, gallery or crop, is ignored.
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            // This branch handles the crop screen's result and hands it to processCroppedImage.
            case 6709:
                if (resultCode == RESULT_OK) {
                    processCroppedImage(data);
                }
                break;

            case 0:
            case 1:
                if (resultCode == RESULT_OK) {
                    // Every crop writes to the same "cropped" file in the cache directory,
                    // replacing the previous one.
                    Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Uri imageUri = data != null ? data.getData() : null;

                    // When the camera wrote to EXTRA_OUTPUT it usually returns no data URI, so the
                    // temp file is used as the source.
                    if (imageUri == null && cameraFile != null) {
                        imageUri = Uri.fromFile(cameraFile);
                    }

                    // Starts the square crop from this activity, so its result comes back to
                    // onActivityResult.
                    Crop.of(imageUri, destination).asSquare().start(this);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so PermissionHelper can run the onGranted action registered in
        // requestCameraPermission.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Maps each participant to its user number, in list order.
     */
    private ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();

        for (Contact contact : participants) {
            ids.add(contact.getUser().getNumber());
        }
        return ids;
    }

    private void createGroup() {
        // A name made only of spaces counts as empty.
        if (TextUtils.isEmpty(groupNameInput.getText().toString().trim())) {
            DialogUtils.showMessage(getString(R.string.CreateGroupActivity_invalid_group_name), this);
            return;
        }

        // A final copy so the transaction body, which runs on another thread, can read it.
        final ArrayList<String> ids = new ArrayList<>(getParticipantIds());

        if (ids.isEmpty()) {
            DialogUtils.showMessage(getString(R.string.CreateGroupActivity_please_add_atleast_one_group_participant), this);
            return;
        }

        // Opened here and closed in the success callback once the server send has been started.
        final Realm realm = Realm.getDefaultInstance();
        // A one-element array so the transaction body can hand the new group id to the success
        // callback.
        final String[] groupId = {""};

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Runs on Realm's background thread with the transaction's own Realm instance,
                // which all writes below use.
                Group group = new Group().createGroup(groupNameInput.getText().toString(), ids, realm);

                if (photoBytes != null) {
                    // Stores the photo in a cache file and keeps only its path on the group.
                    File file = MediaStorage.saveToCacheFile(photoBytes);
                    group.setImagePath(file.getAbsolutePath());
                }

                realm.insertOrUpdate(group);

                // Builds a status record for the group-created event, with the group id doubling
                // as the message id and the current time as both message and creation time.
                StatusModel statusModel = new StatusModel();
                statusModel.setSenderId(group.getOwnerId());
                statusModel.setGroupMsg(true);
                statusModel.setGroupId(group.getGroupId());
                statusModel.setMsgTime(String.valueOf(DateFormatter.now().getTime()));
                statusModel.setCreationTime(String.valueOf(DateFormatter.now().getTime()));
                statusModel.setMsgId(group.getGroupId());

                Message message = new Message().createFromGroupEvent(statusModel, ProtocolCodes.MessageType.MBMessageTypeGroupCreated, realm);
                ((ChatThread) null).upsertThreadDeferred("", "", group.getGroupId(), message, realm);

                // Filled only if the transaction body ran to this point; onSuccess reads it
                // afterwards.
                groupId[0] = group.getGroupId();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                try {
                    // The finally block closes the Realm even if sending throws.
                    sendGroupToServer(groupId[0]);
                } finally {
                    realm.close();
                }
            }
        });
    }

    private void sendGroupToServer(String groupId) {
        // Loads the group committed by the transaction and builds its create JSON and its optional
        // image JSON.
        Group group = Group.findGroup(groupId, null);

        JSONObject createGroupJson = group.toJson();
        JSONObject setImageJson = group.toImageJson();

        JSONArray groupArray = new JSONArray();
        // The create record is sent as a one-element JSON array.
        groupArray.put(createGroupJson);

        MessageStatusHandler.sendStatusJson(groupArray.toString(), false);

        // An image record, when the group has one, follows in its own array after the create
        // record.
        if (setImageJson != null) {
            JSONArray imageArray = new JSONArray();
            imageArray.put(setImageJson);

            MessageStatusHandler.sendStatusJson(imageArray.toString(), false);
        }

        // The screen closes right after both sends are started.
        cleanupAndFinish();
    }

    @Override
    public void onStringList(ArrayList<String> list) {
        // Maps each returned number back to its contact, in the order the picker sent them.
        ArrayList<Contact> selected = new ArrayList<>();
        for (String number : list) {
            selected.add(Contact.findByUserNumber(number, null));
        }

        // Refills the shared list in place, so the next picker launch starts from exactly this
        // selection and contacts deselected there disappear here.
        participants.clear();
        participants.addAll(selected);

        adapter.setParticipants(participants);
        updateParticipantsCount();
    }

    /**
     * Read-only list of the chosen participants, showing name, status and avatar.
     */
    public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {

        private ArrayList<Contact> participants;
        ItemClickListener listener;

        public FriendsAdapter(ArrayList<Contact> participants, ItemClickListener listener) {
            // Binds to the activity's own participants field, the same object that onStringList
            // refills.
            this.participants = CreateGroup.this.participants;
            this.listener = listener;
        }

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friends_row_layout, parent, false);

            final FriendViewHolder holder = new FriendViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the tap happens, because the holder may have been
                    // rebound to another row.
                    listener.onItemClick(v, holder.getPosition());
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(FriendViewHolder holder, int position) {
            Contact participant = participants.get(position);
            holder.nameView.setText(participant.getUser().getName());
            holder.statusView.setText(participant.getUser().getStatus());
            holder.avatarView.setImageResource(R.drawable.profile_image_icon);

            String url = participant.getUser().getAvatarUrl();
            GlideHelper.glideWith(holder.itemView).load(url).placeholder(R.drawable.ic_person).circleCrop().error(R.drawable.ic_person).into(holder.avatarView);
        }

        @Override
        public int getItemCount() {
            return participants.size();
        }

        public void setParticipants(ArrayList<Contact> list) {
            this.participants = list;
            notifyDataSetChanged();
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView statusView;
            public ImageView avatarView;

            public FriendViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.fname);
                statusView = (TextView) view.findViewById(R.id.fstatus);
                avatarView = (ImageView) view.findViewById(R.id.imageViewfList);
            }
        }
    }
}
