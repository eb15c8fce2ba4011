package app.model;

import com.soldanix.zapbuddy.sync.SoundPlayer;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Per-id notification options: sound, light, vibrate, preview, lock-screen display, tone strings
 * and a label. Optionally linked to a group or a contact.
 */
public class Setting extends RealmObject {

    @PrimaryKey
    private String settingId;
    private String value;
    private String defaultValue;
    private String label;
    private boolean enabled;
    private boolean vibrate, sound, light, preview, showOnLock;
    private Group group;
    private Contact2 contact;
    private String type;


    public String getType() {
        return k();
    }

    public void setType(String value) {
        assignValue(value);
    }

    public String getValue() {
        return l();
    }

    public void setValue(String value) {
        assignDefaultValue(value);
    }

    public boolean isEnabledOption() {
        return n();
    }

    public void setEnabled(boolean value) {
        assignEnabled(value);
    }

    public boolean getDefaultValue() {
        return o();
    }

    public void setVibrate(boolean vibrate) {
        assignVibrate(vibrate);
    }

    public boolean isVibrate() {
        return o();
    }

    public void setSound(boolean value) {
        assignSound(value);
    }

    public boolean isSound() {
        return p();
    }

    public void setLight(boolean value) {
        assignLight(value);
    }

    public boolean isLight() {
        return q();
    }

    public void setPreview(boolean value) {
        assignPreview(value);
    }

    public boolean isPreview() {
        return r();
    }

    public void setShowOnLock(boolean value) {
        assignShowOnLock(value);
    }

    public String getLabel() {
        return m();
    }

    public void setDefaultValue(String value) {
        assignLabel(value);
    }

    /**
     * Keyed by "settingId". It creates the row only when the lookup finds none.
     */
    public static Setting findOrCreate(Realm realm, String id) {
        Setting setting = realm.where(Setting.class).equalTo("settingId", id).findFirst();
        if (setting == null) {
            setting = realm.createObject(Setting.class, id);
        }

        // Applied to existing rows too, so every call resets all options to these defaults, not
        // just for new settings.
        setting.setSound(true);
        setting.setLight(true);
        setting.setVibrate(false);
        setting.setEnabled(false);
        setting.setShowOnLock(false);
        setting.setPreview(true);
        // The notification URI goes through setType and the ringtone URI through setValue.
        setting.setType(SoundPlayer.getDefaultNotificationUriString());
        setting.setValue(SoundPlayer.getDefaultRingtoneUriString());
        setting.setDefaultValue("");

        realm.insertOrUpdate(setting);
        return setting;
    }


    /**
     * Same reset as findOrCreate, except setValue is never called. An existing row keeps whatever
     * that setter last stored.
     */
    public static Setting findOrCreateDefault(Realm realm, String id) {
        Setting setting = realm.where(Setting.class).equalTo("settingId", id).findFirst();
        if (setting == null) {
            setting = realm.createObject(Setting.class, id);
        }

        setting.setSound(true);
        setting.setLight(true);
        setting.setVibrate(false);
        setting.setEnabled(false);
        setting.setShowOnLock(false);
        setting.setPreview(true);
        setting.setType(SoundPlayer.getDefaultNotificationUriString());
        // Clears the label: setDefaultValue writes the label field.
        setting.setDefaultValue("");
        realm.insertOrUpdate(setting);
        return setting;
    }


    
    // Lets a Realm proxy subclass set up its object context
    public Setting() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Only sets the link. Nothing here stores the row or changes the contact link.
     */
    public void setGroup(Group value) {
        this.group = value;
    }

    public void setContact(Contact2 value) {
        contact = value;
    }


    public void assignValue(String value) {
        this.value = value;
    }

    public void assignDefaultValue(String value) {
        this.defaultValue = value;
    }

    public void assignLabel(String value) {
        this.label = value;
    }

    public void assignEnabled(boolean value) {
        this.enabled = value;
    }

    public void assignVibrate(boolean value) {
        this.vibrate = value;
    }

    public void assignSound(boolean value) {
        this.sound = value;
    }

    public void assignLight(boolean value) {
        this.light = value;
    }

    public void assignPreview(boolean value) {
        this.preview = value;
    }

    public void assignShowOnLock(boolean value) {
        this.showOnLock = value;
    }

    public String j() {
        return this.type;
    }

    public String k() {
        return this.value;
    }

    public String l() {
        return this.defaultValue;
    }

    public String m() {
        return this.label;
    }

    public boolean n() {
        return this.enabled;
    }

    public boolean o() {
        return this.vibrate;
    }

    public boolean p() {
        return this.sound;
    }

    public boolean q() {
        return this.light;
    }

    public boolean r() {
        return this.preview;
    }

    public boolean s() {
        return this.showOnLock;
    }

    public Contact2 t() {
        return this.contact;
    }

    public Group u() {
        return this.group;
    }
}
