/*
 * Stores one profile per user number in Realm, holding either an image URL and bio or a location,
 * together with a link to the matching Contact2. saveProfile and the two clear methods do their
 * writes through upsertProfile or clearProfile: directly on a caller's Realm, or as an async
 * transaction on the default instance when none is given. Each branch of upsertProfile blanks the
 * other half, so an image update empties the location and a location update empties the image and
 * bio. The clear methods first check with the find queries and return early when there is nothing
 * to clear.
 */
package app.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class UserProfile extends RealmObject {
    /**
     * Set only when upsertProfile creates the row; the find queries match through this link's
     * userNumber.
     */
    private Contact2 user;
    private String imageURL;
    private String bio;
    /**
     * Primary key used by upsertProfile and clearProfile, while the find queries go through
     * user.userNumber instead.
     */
    @PrimaryKey
    private String userNumber;
    private String location;

    public UserProfile() {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getImageUrl() {
        return getImageUrlValue();
    }

    public void updateImageUrl(String imageUrl) {
        setImageUrl(imageUrl);
    }

    public void updateBio(String bio) {
        setBio(bio);
    }

    public String getLocation() {
        return getLocationValue();
    }

    public void setLocation(String location) {
        setLocation2(location);
    }

    public Contact2 getUser() {
        return getUserValue();
    }

    public void updateUser(Contact2 user) {
        setUser(user);
    }

    /**
     * With a null Realm the write is queued with executeTransactionAsync and runs later on a
     * background Realm, so it may not be visible when this returns. With a given Realm it runs at
     * once, and the caller must hold a write transaction.
     */
    public static void saveProfile(final String userNumber, final String imageUrl, final String bio, final String location, final boolean isImage,
                                   Realm realm) {
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            upsertProfile(userNumber, imageUrl, bio, location, isImage, realm);
                        }
                    });
            defaultRealm.close();
        } else {
            upsertProfile(userNumber, imageUrl, bio, location, isImage, realm);
        }
    }

    /**
     * Returns the profile only when its linked user's number matches and imageURL is non-empty, so
     * a profile blanked by a location update yields null.
     */
    public static UserProfile findImageUrlByUserNumber (String number, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return realm
                .where(UserProfile.class)
                .equalTo("user.userNumber", number)
                .and()
                .isNotEmpty("imageURL")
                .findFirst();
    }

    /**
     *
     * @param number userNumber
     * @param realm realm object
     * @return the user's profile if it has a location, else null
     */
    public static UserProfile findLocationByUserNumber(String number, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return realm
                .where(UserProfile.class)
                .equalTo("user.userNumber", number)
                .and()
                .isNotEmpty("location")
                .findFirst();
    }

    /**
     *
     * @param userNumber unique number identifying each user
     */
    private static void upsertProfile(String userNumber, String imageUrl, String bio, String location, boolean isProfileUpdate, Realm realm) {
        // Looks the row up by the profile's own key, not through the user link.
        UserProfile profile = realm.where(UserProfile.class)
                .equalTo("userNumber", userNumber)
                .findFirst();
        if (profile == null) {
            profile = realm.createObject(UserProfile.class, userNumber);
            // Only new rows get a user link, so an existing profile keeps whichever user it
            // already had.
            profile.updateUser(Contact2.findByNumber(userNumber, realm));
        }
        // When isProfileUpdate is true, image and bio are stored and the location is blanked; when
        // false, the location is stored and image and bio are blanked. Example: saving image
        // "a.png" and then location "Rome" leaves the image and bio empty and the location "Rome".
        if (isProfileUpdate) {
            profile.updateImageUrl(imageUrl);
            profile.updateBio(bio);
            profile.setLocation("");
        } else {
            profile.updateImageUrl("");
            profile.updateBio("");
            profile.setLocation(location);
        }
        realm.insertOrUpdate(profile);
    }

    public static void clearLocation(final String userNumber, Realm realm) {
        Realm guardRealm = realm == null ? Realm.getDefaultInstance() : realm;
        try {
            // The check uses a Realm this method may own and closes it before any write, so a
            // profile with no location returns without queuing a transaction.
            if (findLocationByUserNumber(userNumber, guardRealm) == null) return;
        } finally {
            if (realm == null) guardRealm.close();
        }
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            clearProfile(userNumber, true, realm);
                        }
                    });
            defaultRealm.close();
        } else {
            clearProfile(userNumber, true, realm);
        }
    }

    public static void clearProfileImage(final String userNumber, Realm realm) {
        Realm guardRealm = realm == null ? Realm.getDefaultInstance() : realm;
        try {
            if (findImageUrlByUserNumber(userNumber, guardRealm) == null) return;
        } finally {
            if (realm == null) guardRealm.close();
        }
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            clearProfile(userNumber, false, realm);
                        }
                    });
            defaultRealm.close();
        } else {
            clearProfile(userNumber, false, realm);
        }
    }

    /**
     * isLocation true blanks only the location; false blanks the image and bio and keeps the
     * location. Does nothing when no row has the key.
     */
    private static void clearProfile (String userNumber, boolean isLocation, Realm realm) {
        UserProfile profile = realm.where(UserProfile.class).equalTo("userNumber", userNumber).findFirst();
        if (profile != null) {
            if (isLocation) {
                profile.setLocation("");
            } else {
                profile.updateImageUrl("");
                profile.updateBio("");
            }
            realm.insertOrUpdate(profile);
        }
    }

    // REALM required getters and setters

    public void setUser(Contact2 user) {
        this.user = user;
    }

    public String getImageUrlValue() {
        return imageURL;
    }

    public void setImageUrl(String imageUrl) {
        this.imageURL = imageUrl;
    }

    public String getBioValue() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getLocationValue() {
        return location;
    }

    public void setLocation2(String location) {
        this.location = location;
    }

    public Contact2 getUserValue() {
        return user;
    }

    public String getUserNumber() {
        return userNumber;
    }

    // Members ring callers use; each delegates to the member named in its body.
    public static UserProfile findWithImage(String number, Realm realm) { return findImageUrlByUserNumber(number, realm); }

    public static UserProfile findWithLocation(String number, Realm realm) { return findLocationByUserNumber(number, realm); }

    public static void clearImage(String userNumber, Realm realm) { clearProfileImage(userNumber, realm); }

    public String getBio() { return getBioValue(); }

    // Members callers use under the name Conversation (twin calls in UpdateProcessor).
    public static void applyUpdate(String userNumber, String imageUrl, String bio, String location, boolean isImage, Realm realm) { saveProfile(userNumber, imageUrl, bio, location, isImage, realm); }

    public static void clearLabel(String userNumber, Realm realm) { clearLocation(userNumber, realm); }
}
