/*
 * Hosts a two-step media picker: a folder list fragment is shown first, picking a folder replaces
 * it with an item list for that folder, and the chosen media list is handed back to the caller as
 * the activity result. The activity listens to both fragments through their listener interfaces,
 * and both fragments are swapped in and out of one container.
 */
package com.soldanix.zapbuddy.MediaPicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;

import java.util.ArrayList;
import java.util.List;

public class MTSMediaPickerActivity extends AppCompatActivity implements
        FolderPickerFragment.FolderPickerListener,
        ItemPickerFragment.ItemPickerListener
{
    private ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme helper runs before super.onCreate and before the layout is set, so what it
        // applies is in place before any view exists.
        lifecycleHelper.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtsmedia_picker);

        // On recreation the fragment manager restores the current fragment, so adding the folder
        // picker again would put a second copy in the container.
        if (savedInstanceState == null) {
            String toolbarTitle = getIntent().getStringExtra("toolbar_title");
            FolderPickerFragment folderPicker = FolderPickerFragment.newInstance(this, toolbarTitle);
            getSupportFragmentManager().beginTransaction().replace(R.id.mediasend_fragment_container, folderPicker, "folder_picker").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
    }

    @Override
    public void onFolderSelected(MediaFolder folder) {
        ItemPickerFragment itemPicker                     = ItemPickerFragment.newInstance(folder.getBucketId(), folder.getTitle(), 5);
        // Only the item picker goes on the back stack, so Back from the items returns to the
        // folders, and Back from the folders closes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.mediasend_fragment_container, itemPicker, "item_picker").addToBackStack((String) null).commit();
    }

    @Override
    public void onMediaListChanged(List<Media> medias) {}

    @Override
    public void onMediaClicked(Media media)
    {
    }

    @Override
    public void finishWithMedia(List<Media> medias) {
        // The copy gives putParcelableArrayListExtra the ArrayList it needs, whatever List type
        // the fragment passed in.
        List<Media> list = new ArrayList(medias);
        if(list.isEmpty()==false) {
            Intent returnIntent = new Intent();
            returnIntent.putParcelableArrayListExtra("media", (ArrayList<? extends Parcelable>) list);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        else
        {
            // An empty selection is reported as cancelled, with no data.
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
