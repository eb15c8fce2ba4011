package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldanix.zapbuddy.LauncherRun;
import com.soldanix.zapbuddy.ProfileScreen.InfoWindowActivity;
import com.soldanix.zapbuddy.ProfileScreen.ProfileActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.SignedUpUser;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.Video.VideoPlayer;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.model.Contact;
import app.model.Contact2;
import io.realm.Realm;

/** A friend's shared media, opened from the friend's profile (Friends, info, profile), pages from the tapped file. */
@RunWith(RobolectricTestRunner.class)
public class SharedMediaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T follow(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    @Test
    public void sharedMediaPagesThroughTheFilesFromTheTappedOne() throws IOException {
        SignedUpUser.store();
        write(new File(MediaStorage.getImageDir(SignedUpUser.FRIEND_NUMBER), "first.jpg"));
        write(new File(MediaStorage.getVideoDir(SignedUpUser.FRIEND_NUMBER), "clip.mp4"));

        // The friend from the address book is a friend on the app too (as account set-up links it).
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> Contact.findByNumber(SignedUpUser.FRIEND_NUMBER, r)
                    .updateUser(Contact2.findByNumber(SignedUpUser.FRIEND_NUMBER, r)));
        }
        TabsActivity tabs = (TabsActivity) LauncherRun.launch();
        shadowOf(app).clearNextStartedActivities();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        RecyclerView friends = tabs.findViewById(R.id.frinds_recycler_view);
        friends.getChildAt(0).findViewById(R.id.imageViewfList).performClick();
        follow(InfoWindowActivity.class).findViewById(R.id.imageButtonInfo).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        profile.findViewById(R.id.medialy).performClick();
        SharedMediaActivity shared = follow(SharedMediaActivity.class);
        RecyclerView grid = shared.findViewById(R.id.multimediaRV);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).performClick();

        MediaPreviewActivity preview = follow(MediaPreviewActivity.class);
        ShadowLooper.idleMainLooper();
        ViewPager pager = preview.findViewById(R.id.mediaPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Both files are MediaView pages: the photo in the zoom view, the tapped video in the player.
        int photos = 0, videos = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            MediaView page = (MediaView) pager.getChildAt(i);
            if (page.findViewById(R.id.image).getVisibility() == View.VISIBLE) {
                photos++;
            } else if (page.getChildAt(page.getChildCount() - 1) instanceof VideoPlayer
                    && page.getChildAt(page.getChildCount() - 1).getVisibility() == View.VISIBLE) {
                videos++;
            }
        }
        assertEquals(1, photos);
        assertEquals(1, videos);
    }
}
