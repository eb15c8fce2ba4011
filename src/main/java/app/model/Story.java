package app.model;

import com.soldanix.zapbuddy.sync.PreferenceHelper;
import io.realm.ax;
import io.realm.bh;
import io.realm.bo;
import io.realm.internal.n;
import io.realm.t;

import java.util.ArrayList;

/**
 * One row per user number in "key", holding only that user's most recent story in lastStory.
 */
public class Story extends bh implements t {
    private String key;
    private Story2 lastStory;

    // Lets a Realm proxy subclass set up its object context
    public Story() {
        if (this instanceof n) {
            ((n) this).M_();
        }
    }

    
    public Story2 getStory() {return d();}
    public void setStory(Story2 value) {setLastStory(value);}

    /**
     * Looks up the row keyed by User.getMyUserNumber().
     */
    public static Story findCurrent(ax realm) {
        return realm.a(Story.class).a("key", User.getMyUserNumber()).g();
    }

    /**
     * Results are copied into a plain ArrayList, ordered by lastStory.creationDate with the newest
     * first.
     */
    public static ArrayList<Story> findUnseen(ax realm) {
        return new ArrayList<>(realm.a(Story.class).b("key", User.getMyUserNumber()).
                a("lastStory.seen", false).
                a("lastStory.creationDate", bo.DESCENDING).f());
    }

    /**
     * Same query as findUnseen except it requires lastStory.seen to be true.
     */
    public static ArrayList<Story> findSeen(ax realm) {
        return new ArrayList<>(realm.a(Story.class).
                b("key", User.getMyUserNumber()).
                a("lastStory.seen", true).
                a("lastStory.creationDate", bo.DESCENDING).f());
    }

    /**
     * Does nothing when no row has this key.
     */
    public static void markSeen(String storyNumber,ax realm){
        Story story = realm.a(Story.class).a("key", storyNumber).g();
        if (story != null) {
            story.bw();
        }
    }

    /**
     * The sender's user number is the key, so a newer story from the same sender replaces
     * lastStory on the existing row. getSender() must not be null.
     */
    public static void save(Story2 storyNearBy, ax realm) {
        // Look up first and create only when missing, so repeated saves never add a second row for
        // one sender.
        Story story = realm.a(Story.class).a("key",storyNearBy.getSender().getUserNumber()).g();
        if (story == null) {
            story = realm.a(Story.class,storyNearBy.getSender().getUserNumber()); // to primary key
        }
        story.setStory(storyNearBy);
        realm.a(story);
    }

    /**
     * Must use the same preference key as setNewStoryAvailable.
     */
    public static boolean isNewStoryAvailable() {
        return PreferenceHelper.getBoolean2("defaults.key.new.story.available");
    }

    public static void setNewStoryAvailable(boolean newStoryAvailable) {
        PreferenceHelper.putBoolean("defaults.key.new.story.available", newStoryAvailable);
    }

    public void setLastStory(Story2 value) {
        lastStory = value;
    }

    @Override
    public String c() {
        return this.key;
    }

    @Override
    public Story2 d() {
        return this.lastStory;
    }
}
