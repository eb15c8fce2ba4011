/*
 * Keeps per-id notification preferences in Realm: ringtone, vibration pattern, display name, a
 * channel id and six boolean switches. The two static factories find the record by settingId or
 * create it, reset switches and sounds to fixed defaults, and write it back. They therefore need a
 * write transaction and overwrite whatever the record held before. The alias members at the end
 * map several names onto the same few fields, so a write through one alias shows up in the others.
 */
package app.model;

import com.soldanix.zapbuddy.bluetooth.SoundPlayer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Notification preferences keyed by settingId. The read* getters go through getSettingId() to
 * getAlertType(), which return the fields.
 */
public class NotificationSetting extends RealmObject {

  /**
   * Primary key passed to createObject; both factories look it up first, so there is one record
   * per id.
   */
  @PrimaryKey
  private String settingId;

  private Contact2 quietHours;

  private Group alertType;

  private String ringtone;

  /**
   * Set from SoundPlayer.getNotificationUriString() only by getOrCreateSetting;
   * getOrCreateDefaultSetting leaves it unchanged.
   */
  private String vibrationPattern;
  /**
   * Both factories overwrite all six flags: sound, LED and show-preview become true; enabled,
   * vibrate and popup become false.
   */
  private boolean isEnabled;
  private boolean isVibrateOn;
  private boolean isSoundOn;
  private boolean isLedOn;
  private boolean isShowPreview;
  private boolean isPopupOn;
  private String displayName;
  // Callers store the notification channel id here; "" until one is made (they test it with isEmpty).
  private String channelId = "";

  public String readRingtone(){
    NotificationSetting notificationSetting=this;
    return notificationSetting.getRingtone();
  }

  public void updateRingtone(String ringtone) {
    NotificationSetting notificationSetting=this;
    notificationSetting.setRingtone(ringtone);
  }

  public String readVibrationPattern() {
    NotificationSetting notificationSetting=this;
    return notificationSetting.getVibrationPattern();
  }

  public void updateVibrationPattern(String vibrationPattern) {
    NotificationSetting notificationSetting=this;
    notificationSetting.setVibrationPattern(vibrationPattern);
  }

  public boolean readIsEnabled() {
    NotificationSetting notificationSetting=this;
    return notificationSetting.isEnabled();
  }

  public void updateIsEnabled(boolean isEnabled) {
    NotificationSetting setting=this;
    setting.setIsEnabled(isEnabled);
  }

  public boolean readIsVibrateOn() {
    NotificationSetting setting=this;
    return setting.isVibrateOn();
  }

  public void updateVibrateOn(boolean isVibrateOn) {
    NotificationSetting setting=this;
    setting.setVibrateOn(isVibrateOn);
  }

  public boolean readIsSoundOn() {
    NotificationSetting setting=this;
    return setting.isSoundOn();
  }

  public void updateSoundOn(boolean isSoundOn) {
    NotificationSetting setting=this;
    setting.setSoundOn(isSoundOn);
  }

  public boolean readIsLedOn() {
    NotificationSetting setting=this;
    return setting.isLedOn();
  }

  public void updateLedOn(boolean isLedOn) {
    NotificationSetting setting=this;
    setting.setLedOn(isLedOn);
  }

  public boolean readIsShowPreview() {
    NotificationSetting setting=this;
    return setting.isShowPreview();
  }

  public void updateShowPreview(boolean isShowPreview) {
    NotificationSetting setting=this;
    setting.setShowPreview(isShowPreview);
  }

  public boolean readIsPopupOn() {
    NotificationSetting setting=this;
    return setting.isPopupOn();
  }

  public void updatePopupOn(boolean isPopupOn) {
    NotificationSetting setting=this;
    setting.setPopupOn(isPopupOn);
  }

  public String readDisplayName() {
    NotificationSetting setting=this;
    return setting.getDisplayName();
  }


  public void updateDisplayName(String displayName) {
    NotificationSetting setting=this;
    setting.setDisplayName(displayName);

  }

  /**
   * Calling this on an existing id resets it. A record with isEnabled true and a custom ringtone
   * comes back with isEnabled false, SoundPlayer's ringtone and an empty displayName. quietHours,
   * alertType and channelId are left as they were.
   */
  public static NotificationSetting getOrCreateSetting(Realm realm, String settingId) {
    if (realm==null) {
      realm=Realm.getDefaultInstance();
    }

    NotificationSetting setting=realm.where(NotificationSetting.class).equalTo("settingId", settingId).findFirst();
    if (setting==null) {
      setting = realm.createObject(NotificationSetting.class,settingId);
    }
    setting.updateSoundOn(true);
    setting.updateLedOn(true);
    setting.updateVibrateOn(false);
    setting.updateIsEnabled(false);
    setting.updatePopupOn(false);
    setting.updateShowPreview(true);
    setting.updateRingtone(SoundPlayer.getRingtoneUriString());
    setting.updateVibrationPattern(SoundPlayer.getNotificationUriString());
    setting.updateDisplayName("");

    // Writes the record back by primary key; together with createObject, this requires the realm
    // to be in a write transaction.
    realm.insertOrUpdate(setting);
    return setting;
  }

  /**
   * Applies the same resets as getOrCreateSetting except vibrationPattern. That field keeps its
   * stored value, or for a new record whatever createObject gave it.
   */
  public static NotificationSetting getOrCreateDefaultSetting(Realm realm, String settingId) {
    if (realm==null) {
      realm=Realm.getDefaultInstance();
    }

    NotificationSetting setting=realm.where(NotificationSetting.class).equalTo("settingId", settingId).findFirst();
    if (setting==null) {
      setting = realm.createObject(NotificationSetting.class,settingId);
    }

    setting.updateSoundOn(true);
    setting.updateLedOn(true);
    setting.updateVibrateOn(false);
    setting.updateIsEnabled(false);
    setting.updatePopupOn(false);
    setting.updateShowPreview(true);
    setting.updateRingtone(SoundPlayer.getRingtoneUriString());
    setting.updateDisplayName("");

    realm.insertOrUpdate(setting);
    return setting;
  }

  public NotificationSetting() {
    // Managed proxies set up their Realm state here
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * quietHours and alertType have only these setters and the getQuietHours()/getAlertType()
   * accessors. Neither create method sets them.
   */
  public void setAlertType(Group alertType) {
    this.alertType = alertType;
  }

  public void setQuietHours(Contact2 quietHours) {
    this.quietHours = quietHours;
  }

  public void setRingtone(String ringtone) {
    this.ringtone = ringtone;
  }

  public void setVibrationPattern(String vibrationPattern) {
    this.vibrationPattern = vibrationPattern;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setIsEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public void setVibrateOn(boolean isVibrateOn) {
    this.isVibrateOn = isVibrateOn;
  }

  public void setSoundOn(boolean isSoundOn) {
    this.isSoundOn = isSoundOn;
  }

  public void setLedOn(boolean isLedOn) {
    this.isLedOn = isLedOn;
  }

  public void setShowPreview(boolean isShowPreview) {
    this.isShowPreview = isShowPreview;
  }

  public void setPopupOn(boolean isPopupOn) {
    this.isPopupOn = isPopupOn;
  }

  public String getSettingId() {
    return settingId;
  }

  public String getRingtone() {
    return ringtone;
  }

  public String getVibrationPattern() {
    return vibrationPattern;
  }

  public String getDisplayName() {
    return displayName;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public boolean isVibrateOn() {
    return isVibrateOn;
  }

  public boolean isSoundOn() {
    return isSoundOn;
  }

  public boolean isLedOn() {
    return isLedOn;
  }

  public boolean isShowPreview() {
    return isShowPreview;
  }

  public boolean isPopupOn() {
    return isPopupOn;
  }

  public Contact2 getQuietHours() {
    return quietHours;
  }

  public Group getAlertType() {
    return alertType;
  }

  // Members ring callers use; each reads or writes the field named in its body.
  public String getChannelId() { return channelId; }

  public void setChannelId(String channelId) { this.channelId = channelId; }

  /**
   * Both names read isEnabled, which the factories set to false.
   */
  public boolean isCustomEnabled() { return readIsEnabled(); }

  public boolean isCustom() { return readIsEnabled(); }

  /**
   * The muted, notifications-muted and show-on-lock members all share isPopupOn; for example,
   * setShowOnLock(true) makes isMuted() return true.
   */
  public boolean isMuted() { return readIsPopupOn(); }

  public void setMuted(boolean muted) { updatePopupOn(muted); }

  public boolean isNotificationsMuted() { return readIsPopupOn(); }

  public void setNotificationsMuted(boolean muted) { updatePopupOn(muted); }

  public void setShowOnLock(boolean muted) { updatePopupOn(muted); }

  public boolean isVibrate() { return readIsVibrateOn(); }

  /**
   * Both return the inverse of isSoundOn, so right after either factory they return false.
   */
  public boolean isSoundDisabled() { return !readIsSoundOn(); }

  public boolean isSoundMuted() { return !readIsSoundOn(); }

  /**
   * These three names read the LED flag, which both factories set to true.
   */
  public boolean isNotificationEnabled() { return readIsLedOn(); }

  public boolean isNotifyOn() { return readIsLedOn(); }

  public boolean isAlertEnabled() { return readIsLedOn(); }

  /**
   * Both read isShowPreview.
   */
  public boolean isPreview() { return readIsShowPreview(); }

  public boolean isPreviewOn() { return readIsShowPreview(); }

  /**
   * All three return the same ringtone string.
   */
  public String getAlertSound() { return readRingtone(); }

  public String getSound() { return readRingtone(); }

  public String getSoundUri() { return readRingtone(); }
}
