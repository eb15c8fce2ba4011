/*
 * Holds notification preferences per settingId as a Realm row, with optional links to a Group or a
 * Contact2. Several public accessors map to other fields. setType and getType use value, and
 * setValue and getValue use defaultValue. setDefaultValue writes label, and getDefaultValue
 * returns the vibrate flag. Both factory methods look up or create the row by id, then reset it to
 * fixed defaults, so they need an open write transaction.
 */
package app.model;

import com.soldanix.zapbuddy.sync.SoundPlayer;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Setting extends RealmObject {

    @PrimaryKey
    private String settingId;
    /**
     * Written through setType and assignValue; findOrCreate stores the default notification URI
     * string here.
     */
    private String value;
    /**
     * Written through setValue; findOrCreate stores the default ringtone URI string here.
     */
    private String defaultValue;
    /**
     * Written through setDefaultValue; both factory methods clear it to an empty string.
     */
    private String label;
    private boolean enabled;
    private boolean vibrate, sound, light, preview, showOnLock;
    private Group group;
    private Contact2 contact;
    /**
     * Read only through getTypeValue.
     */
    private String type;


    public String getType() {
        return getRawValue();
    }

    public void setType(String value) {
        assignValue(value);
    }

    public String getValue() {
        return getRawDefaultValue();
    }

    public void setValue(String value) {
        assignDefaultValue(value);
    }

    public boolean isEnabledOption() {
        return isEnabled();
    }

    public void setEnabled(boolean value) {
        assignEnabled(value);
    }

    /**
     * Returns the vibrate flag, the same value as isVibrate.
     */
    public boolean getDefaultValue() {
        return isVibrateValue();
    }

    public void setVibrate(boolean vibrate) {
        assignVibrate(vibrate);
    }

    public boolean isVibrate() {
        return isVibrateValue();
    }

    public void setSound(boolean value) {
        assignSound(value);
    }

    public boolean isSound() {
        return isSoundValue();
    }

    public void setLight(boolean value) {
        assignLight(value);
    }

    public boolean isLight() {
        return isLightValue();
    }

    public void setPreview(boolean value) {
        assignPreview(value);
    }

    public boolean isPreview() {
        return isPreviewValue();
    }

    public void setShowOnLock(boolean value) {
        assignShowOnLock(value);
    }

    public String getLabel() {
        return getLabelValue();
    }

    /**
     * Writes label; getLabel reads it back.
     */
    public void setDefaultValue(String value) {
        assignLabel(value);
    }

    /**
     * Returns the row for id, creating it if absent, and always resets it. Sound, light and
     * preview are set on; vibrate, enabled and showOnLock are set off. value gets the default
     * notification URI string, defaultValue the ringtone URI string and label an empty string.
     * Earlier choices are lost on each call, while the group and contact links stay.
     */
    public static Setting findOrCreate(Realm realm, String id) {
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
        setting.setValue(SoundPlayer.getDefaultRingtoneUriString());
        setting.setDefaultValue("");

        realm.insertOrUpdate(setting);
        return setting;
    }


    /**
     * Same reset as findOrCreate except that setValue is never called, so an existing row keeps
     * its defaultValue and a new row leaves it unset.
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

    public String getTypeValue() {
        return this.type;
    }

    public String getRawValue() {
        return this.value;
    }

    public String getRawDefaultValue() {
        return this.defaultValue;
    }

    public String getLabelValue() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVibrateValue() {
        return this.vibrate;
    }

    public boolean isSoundValue() {
        return this.sound;
    }

    public boolean isLightValue() {
        return this.light;
    }

    public boolean isPreviewValue() {
        return this.preview;
    }

    public boolean isShowOnLock() {
        return this.showOnLock;
    }

    public Contact2 getContact() {
        return this.contact;
    }

    public Group getGroup() {
        return this.group;
    }
}
