/*
 * Keeps one Realm row per user number, pointing at that user's latest Story2, plus a stored
 * preference flag saying whether a new story is available. save upserts the row keyed by the story
 * sender's number, and findCurrent returns the local user's row. findUnseen and findSeen list
 * everyone else's rows, split by lastStory.viewed, with the newest creationDate first. Writes need
 * an open write transaction on the Realm passed in.
 */
package app.model;

import com.soldanix.zapbuddy.sync.PreferenceHelper;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

public class Story extends RealmObject {
    @PrimaryKey
    private String key;
    /**
     * Replaced on each save, so only the latest story per user is kept.
     */
    private Story2 lastStory;

    // Lets a Realm proxy subclass set up its object context
    public Story() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    
    public Story2 getStory() {return getLastStory();}
    public void setStory(Story2 value) {setLastStory(value);}

    public static Story findCurrent(Realm realm) {
        return realm.where(Story.class).equalTo("key", Contact2.getMyUserNumber()).findFirst();
    }

    /**
     * Excludes the local user's row and keeps rows whose linked story has viewed set to false.
     */
    public static ArrayList<Story> findUnseen(Realm realm) {
        return new ArrayList<>(realm.where(Story.class).notEqualTo("key", Contact2.getMyUserNumber()).
                equalTo("lastStory.viewed", false).
                sort("lastStory.creationDate", Sort.DESCENDING).findAll());
    }

    /**
     * Same query as findUnseen except it requires lastStory.viewed to be true.
     */
    public static ArrayList<Story> findSeen(Realm realm) {
        return new ArrayList<>(realm.where(Story.class).
                notEqualTo("key", Contact2.getMyUserNumber()).
                equalTo("lastStory.viewed", true).
                sort("lastStory.creationDate", Sort.DESCENDING).findAll());
    }

    /**
     * Deletes the row for the number rather than setting a viewed flag, so that user leaves both
     * lists until save runs again; does nothing if no row exists.
     */
    public static void markSeen(String storyNumber,Realm realm){
        Story story = realm.where(Story.class).equalTo("key", storyNumber).findFirst();
        if (story != null) {
            story.deleteFromRealm();
        }
    }

    /**
     * Keyed by storyNearBy.getSender().getUserNumber(); an existing row just has its lastStory
     * replaced.
     */
    public static void save(Story2 storyNearBy, Realm realm) {
        Story story = realm.where(Story.class).equalTo("key",storyNearBy.getSender().getUserNumber()).findFirst();
        if (story == null) {
            story = realm.createObject(Story.class,storyNearBy.getSender().getUserNumber()); // to primary key
        }
        story.setStory(storyNearBy);
        realm.insertOrUpdate(story);
    }

    /**
     * Reads the flag from PreferenceHelper, not Realm; setNewStoryAvailable writes the same key.
     */
    public static boolean isNewStoryAvailable() {
        return PreferenceHelper.getBoolean("defaults.key.new.story.available");
    }

    public static void setNewStoryAvailable(boolean newStoryAvailable) {
        PreferenceHelper.putBoolean("defaults.key.new.story.available", newStoryAvailable);
    }

    public void setLastStory(Story2 value) {
        lastStory = value;
    }

    public String getKey() {
        return this.key;
    }

    public Story2 getLastStory() {
        return this.lastStory;
    }
}
