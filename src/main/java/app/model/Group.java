/*
 * Persists a chat group as a Realm object keyed by groupId and ties it to GroupMember rows, a
 * NotificationSetting and messages. Group state comes in through updateFromPayload or
 * applyGroupMessage. Each creates the record the first time an id is seen, then overwrites its
 * name, owner, image URLs, created flag and date, and then upserts every listed member.
 * createGroup builds such a payload locally, with the creator as joined owner. Static queries fall
 * back to the default Realm when passed null. toJson and toImageJson build the JSON forms of the
 * group and its image, and deleteGroup removes the group's messages, updates or resets its chat
 * thread, and then calls MediaStorage.clearMediaFor.
 */
package app.model;

import android.text.TextUtils;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ThumbnailEncoder;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.model.GroupModel;
import com.soldanix.zapbuddy.model.GroupInfo;
import com.soldanix.zapbuddy.model.GroupUser;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends RealmObject {

    private static final String TAG = "e";

    /**
     * Primary key: createObject receives it as the key value, and Realm rejects a second object
     * with the same key, so both creation paths look the id up with findGroup first.
     */
    @PrimaryKey
    private String groupId;

    /**
     * Filled from the payload's image URL by updateFromPayload and applyGroupMessage, and also
     * written by setImageURL.
     */
    private String groupSubject;
    private String groupName;
    private String groupDescription;
    /**
     * Holds the payload's image thumbnail URL, and is also written by setImageThumbnailURL.
     */
    private String groupIcon;
    private boolean groupCreated;
    /**
     * Local file path of the group image: toImageJson encodes this file and deleteGroupImage
     * deletes it, while payload updates leave the path unchanged.
     */
    private String imagePath;
    /**
     * User number of the owner; getOwnerMember passes it to findMember, which matches it against
     * user.userNumber.
     */
    private String ownerId;
    /**
     * Set to true when a group record is first created from a payload; later payloads keep
     * whatever value it has.
     */
    private boolean archived;
    /**
     * Assigned when the record is created, from NotificationSetting.getOrCreateSetting for the
     * group id; findGroupsByException filters on its isEnabled field.
     */
    private NotificationSetting settings;
    private Date creationDate;

    /**
     * Exposed only through getReceiverIds; toJson builds its receiverIds array from the members
     * instead of reading this list.
     */
    private RealmList<String> receiverIds;

    private RealmList<String> adminIds;
    private RealmList<String> memberIds;

    /**
     * Looks up, in the default Realm, the membership whose user number equals ownerId; the result
     * is null when there is none.
     */
    public GroupMember getOwnerMember(){
        return GroupMember.findMember(this.getOwnerId(), this.getGroupId(), null);
    }

    /**
     * The own contact's getPhoto value is the number compared with user.userNumber in findMember,
     * so the result is this user's membership in the group, or null.
     */
    public GroupMember getSelfMember(){
        Contact2 selfUser = Contact2.findOwnContact(null);
        return GroupMember.findMember(selfUser.getPhoto(), getGroupId(), null);
    }

    /**
     * When Realm instantiates this class as its generated proxy, the object context is injected at
     * construction.
     */
    public Group() {
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public NotificationSetting getSettings() {
        return getSettingsValue();
    }

    public void setSettings(NotificationSetting settings) {
        assignSettings(settings);
    }

    public Date getCreationDate() {
        return getCreationDateValue();
    }

    public void setCreationDate(Date creationDate) {
        assignCreationDate(creationDate);
    }

    public String getGroupId() {
        return getGroupIdValue();
    }


    public String getGroupSubject() {
        return getGroupSubjectValue();
    }

    public void setGroupSubject(String groupSubject) {
        assignGroupSubject(groupSubject);
    }

    public String getGroupName() {
        // The stored name goes through DialogUtils.decode on every read. setGroupName stores its
        // argument unchanged, and toJson applies DialogUtils.encode to this decoded value.
        return DialogUtils.decode(getGroupNameValue());
    }

    public void setGroupName(String groupName) {
        assignGroupName(groupName);
    }

    public String getGroupIcon() {
        return getGroupIconValue();
    }

    public void setGroupIcon(String groupIcon) {
        assignGroupIcon(groupIcon);
    }

    public boolean isGroupCreated() {
        return isGroupCreatedValue();
    }

    public void setGroupCreated(boolean groupCreated) {
        assignGroupCreated(groupCreated);
    }

    public String getImagePath() {
        return getImagePathValue();
    }

    public void setImagePath(String imagePath) {
        assignImagePath(imagePath);
    }

    public String getOwnerId() {
        return getOwnerIdValue();
    }

    public void setOwnerId(String ownerId) {
        assignOwnerId(ownerId);
    }

    public boolean isArchived() {
        return isArchivedValue();
    }

    public void setArchived(boolean archived) {
        assignArchived(archived);
    }

    /**
     * A null realm falls back to the default instance. findFirst gives null when no group has that
     * id.
     */
    public static Group findGroup(String groupId, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return (Group) realm.where(Group.class).equalTo("groupId", groupId).findFirst();
    }

    public static ArrayList<Group> listGroups(Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // Copies the current results into an ArrayList; the elements remain managed objects of the
        // given realm.
        return new ArrayList<Group>(realm.where(Group.class).findAll());
    }

    /**
     * Keeps groups whose groupCreated flag is set and in which the own contact's membership has
     * hasJoined true. Example: given one group that is not created, one where the self member has
     * joined and one where it has not, only the second is returned.
     */
    public static ArrayList<Group> listActiveGroups(Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        ArrayList<Group> groups = listGroups(realm);
        ArrayList<Group> activeGroups = new ArrayList<>();
        for (Group group : groups){
            boolean isActive = group.isGroupCreated();
            if(!isActive){
                continue;
            }
            // The membership lookup uses the same realm as the groups, not the default one.
            GroupMember selfMember = GroupMember.findMember(Contact2.findOwnContact(realm).getPhoto(), group.getGroupId(), realm);
            if(selfMember.isJoined()){
                activeGroups.add(group);
            }
        }
        return activeGroups;
    }

    public void deleteGroupImage(){
        // Only the group owner removes the image file; for other members this returns without
        // touching it.
        if(!getSelfMember().isGroupOwner()){
            return;
        }
        if (getImagePath() == null || getImagePath().isEmpty()) {
            return;
        }
        try {
            // Only the file is removed: imagePath keeps its value, and failures are printed rather
            // than thrown.
            File f = new File(getImagePath());
            if (f.exists())
                f.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a GroupModel for a new group with a fresh id from AppLockManager and groupCreated
     * false, and stores it through updateFromPayload. That means realm must be non-null and inside
     * a write transaction.
     */
    public Group createGroup(String name, ArrayList<String> memberIds, Realm realm) {
        String selfContact = Contact2.findOwnContact(null).getPhoto();
        String groupId = AppLockManager.getInstance().generateId();
        GroupModel model = new GroupModel();
        model.setGroupName(name);
        model.setGroupId(groupId);
        model.setOwnerId(selfContact);
        model.setGroupCreated(false);
        // Creation time is a millisecond count written as a string; updateFromPayload reads it
        // back through getDateCreated().longValue().
        model.setDateCreated(String.valueOf(DateFormatter.now().getTime()));
        ArrayList<GroupUser> users = new ArrayList<>();
        for (String num : memberIds) {
            // After the two ids, build takes the flags in the order owner, joined, left, admin, as
            // in applyGroupMessage, so invited numbers start with every flag false.
            users.add(new GroupUser().build(groupId, num, false, false, false, false));
        }
        // Add the creating user
        users.add(new GroupUser().build(groupId, selfContact, true, true, false, false));
        // The creator comes last in the list. If its number also appears in memberIds, the shared
        // memberKey makes upsertMember overwrite the invited flags with owner true and joined
        // true.
        model.setUsers(users);
        Group group = updateFromPayload(model, realm);
        return group;
    }

    /**
     * Both receiverIds and groupUsers come from members whose hasLeft is false, so a member who
     * left is dropped from both.
     */
    public JSONObject toJson(){
        ArrayList<GroupMember> membersList = GroupMember.findLeftMembers(getGroupId(),null);

        ArrayList<String> receiverIds = new ArrayList<>();
        ArrayList<JSONObject> groupUsers = new ArrayList<>();

        for(GroupMember member : membersList){
            receiverIds.add(member.getUser().getPhoto());
            groupUsers.add(member.toJson());
        }

        // The pattern uses a 12-hour clock with an AM/PM marker; creationTime below carries the
        // same instant as milliseconds.
        String groupCreationDate = DateFormatter.formatDate(getCreationDate(),"MM/dd/yyyy hh:mm:ss a");

        JSONObject messageInfo = new JSONObject();
        try {
            messageInfo.put("groupId", this.getGroupId());
            messageInfo.put("isGroupMsg", true);
            messageInfo.put("groupOwnerId", this.getOwnerId());
            messageInfo.put("receiverIds", new JSONArray(receiverIds));
            // groupName carries the encoded form of the decoded name, and groupNameInvPush carries
            // the decoded name itself.
            messageInfo.put("groupName", DialogUtils.encode(this.getGroupName()));
            messageInfo.put("groupNameInvPush", this.getGroupName());
            messageInfo.put("groupUsers", new JSONArray(groupUsers));
            messageInfo.put("dateCreated", groupCreationDate);
            messageInfo.put("creationTime", String.valueOf(getCreationDate().getTime()));
            // toImageJson returns null only for a null or empty imagePath, so withImage is true
            // whenever a path is set; the image file is still encoded just to decide this.
            messageInfo.put("withImage", toImageJson() != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageInfo;
    }

    /**
     * Builds the group-image JSON with statusId MBMessageStatusGroupImage, the full image and a
     * large thumbnail. A JSONException during the puts is printed, and the partly filled object is
     * still returned.
     */
    public JSONObject toImageJson(){
        if(getImagePath() == null || getImagePath().isEmpty()){
            return null;
        }
        JSONObject object = null;
        String imageBase64 = null;
        String imageThumbBase64 = null;
        try
        {
            File file = new File(getImagePath());

            imageBase64 = ThumbnailEncoder.encodeFullImageFromPath(file.getAbsolutePath());
            imageThumbBase64 = ThumbnailEncoder.encodeLargeThumbnailFromPath(file.getAbsolutePath());

            object = new JSONObject();
            object.put("groupId", getGroupId());
            object.put("statusId", ProtocolCodes.MessageStatus.MBMessageStatusGroupImage.getValue());
            object.put("groupImage", imageBase64);
            object.put("imageThumbnail", imageThumbBase64);
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }

        return object;
    }

    /**
     * realm must be non-null, because createObject and insertOrUpdate are called on it directly,
     * and it must be inside a write transaction. Every listed user is upserted after the group
     * fields are overwritten.
     */
    public Group updateFromPayload(GroupModel model, Realm realm) {
        Group group = findGroup(model.getGroupId(), realm);
        if (group == null) {
            // Settings and archived are assigned only when the record is new, so an update to an
            // existing group keeps them.
            group = realm.createObject(Group.class, model.getGroupId());
            NotificationSetting setting = NotificationSetting.getOrCreateSetting(realm, model.getGroupId());
            group.setSettings(setting);
            group.setArchived(true);
        }
        Date creationDate = new Date(model.getDateCreated().longValue());
        group.setGroupCreated(model.isGroupCreated());
        group.setGroupName(model.getGroupName());
        group.setOwnerId(model.getOwnerId());
        group.setGroupSubject(model.getImageUrl());
        group.setGroupIcon(model.getImageThumbnailUrl());
        group.setCreationDate(creationDate);

        // Members are written after the group exists, because upsertMember links each member
        // through Group.findGroup, which would otherwise return null.
        for (GroupUser user : model.getUsers()) {
            GroupMember member = GroupMember.upsertMember(user, realm);
            realm.insertOrUpdate((GroupMember) member);
        }
        return group;
    }

    /**
     * With a null realm, the removal runs in its own transaction on the default instance, which is
     * then closed. A realm that is passed in is used directly, so the caller must already hold a
     * write transaction. In both cases, media clearing runs after the removal.
     */
    public void deleteGroup(Realm realm, final boolean resetThread) {

        // Copied into a final local because the anonymous Transaction reads it.
        final String groupId = this.getGroupId();
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm)
                        {
                            removeGroup(groupId, realm, resetThread);
                        }
                    }
            );
            defaultRealm.close();
        }
        else {
            removeGroup(groupId, realm, resetThread);
        }
        MediaStorage.clearMediaFor(this.getGroupId());
    }

    /**
     * Deletes every Message whose receiverGroup is this group, then resets or updates the group's
     * chat thread according to resetThread.
     */
    private void removeGroup(String groupId, Realm realm, Boolean resetThread) {
        Group deleteGroup = Group.findGroup(groupId, realm);
        // The isNotNull filter drops messages without a receiverGroup before the linked groupId is
        // compared.
        realm.where(Message.class)
                .isNotNull("receiverGroup")
                .equalTo("receiverGroup.groupId", groupId)
                .findAll()
                .deleteAllFromRealm();
        if (resetThread) {
            ChatThread.resetForGroup(deleteGroup, realm);
        }
        else {
            ChatThread.updateForGroup(deleteGroup, realm);
        }
    }

    /**
     * Returns groups whose settings.isEnabled equals the argument; a group with groupCreated false
     * is never included.
     */
    public static ArrayList<Group> findGroupsByException(boolean exception, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return new ArrayList<Group>(
                realm.where(Group.class)
                .equalTo("settings.isEnabled", exception)
                .and()
                .equalTo("groupCreated", true)
                .findAll()
        );
    }

    /**
     * Joins the first space-delimited token of each joined member's full name with ", ", so full
     * names "p q" and "r" give "p, r". The own user is included, and a full name with no non-space
     * character makes nextToken throw NoSuchElementException.
     */
    public String getMemberFirstNames() {
        String firstNames = "";
        ArrayList<GroupMember> members = GroupMember.findJoinedMembers(getGroupId(), null);
        for (GroupMember member : members) {
            String fName = new StringTokenizer(member.getUser().getFullName(), " ").nextToken();
            if (TextUtils.isEmpty(firstNames)) {
                firstNames = fName;
            } else {
                firstNames = firstNames + ", " + fName;
            }
        }
        return firstNames;
    }

    /**
     * Joins the getPhoto values of joined members other than the own user with a bare comma, so
     * "a" and "b" give "a,b". The result is empty when no one else has joined.
     */
    public String getMemberNames() {
        String fAllNames = "";
        ArrayList<GroupMember> members = GroupMember.findJoinedMembers(this.getGroupId(), null);
        for (GroupMember member : members) {
            if(member.getUser().isSelf() || !member.isJoined()){
                continue;
            }
            else {
                if (TextUtils.isEmpty(fAllNames)) {
                    fAllNames = member.getUser().getPhoto();
                } else {
                    fAllNames = String.format(fAllNames + "," + member.getUser().getPhoto());
                }
            }
        }
        return fAllNames;
    }

    // Field accessors used by the Realm proxy

    public NotificationSetting getSettingsValue() {
        return settings;
    }

    public String getGroupIdValue() {
        return groupId;
    }

    public RealmList<String> getReceiverIds() {
        return receiverIds;
    }

    public RealmList<String> getAdminIds() {
        return adminIds;
    }

    public RealmList<String> getMemberIds() {
        return memberIds;
    }

    public void assignSettings(NotificationSetting settings){
        this.settings = settings;
    }

    public void assignCreationDate(Date creationDate){
        this.creationDate = creationDate;
    }

    public void assignGroupCreated(boolean groupCreated){
        this.groupCreated = groupCreated;
    }

    public void assignArchived(boolean archived){
        this.archived = archived;
    }

    public void assignGroupSubject(String subject){
        this.groupSubject = subject;
    }

    public void assignGroupName(String name){
        this.groupName = name;
    }

    public void assignGroupIcon(String icon){
        this.groupIcon = icon;
    }

    public void assignImagePath(String path){
        this.imagePath = path;
    }

    public void assignOwnerId(String ownerId){
        this.ownerId = ownerId;
    }

    public Date getCreationDateValue() {
        return creationDate;
    }

    public String getGroupSubjectValue() {
        return groupSubject;
    }

    public String getGroupDescriptionValue() {
        return groupDescription;
    }

    public String getGroupNameValue() {
        return groupName;
    }

    public String getGroupIconValue() {
        return groupIcon;
    }

    public boolean isGroupCreatedValue() {
        return groupCreated;
    }

    public String getImagePathValue() {
        return imagePath;
    }

    public String getOwnerIdValue() {
        return ownerId;
    }

    public boolean isArchivedValue() {
        return archived;
    }

    // Members ring callers use; each delegates to the member named in its body.
    public String getDecodedGroupName() { return getGroupName(); }

    public String getActiveMemberNames() { return getMemberNames(); }

    public static ArrayList<Group> getAllGroups(Realm realm) { return listGroups(realm); }

    public String getGroupId2() { return getGroupId(); }

    public NotificationSetting getSettings2() { return getSettings(); }

    public String getGroupDescription() { return getGroupIcon(); }

    /**
     * Writes groupSubject, the field that payload image URLs also go to.
     */
    public void setImageURL(String url) { setGroupSubject(url); }

    public void setImageThumbnailURL(String url) { setGroupIcon(url); }

    public void updateOwnerId(String ownerId) { setOwnerId(ownerId); }

    public void deleteImage() { deleteGroupImage(); }

    /**
     * updateFromPayload for a group of the group list (GroupInfo, the twin of GroupModel): each
     * member goes through GroupMember.upsertMember as a GroupUser.
     */
    public Group applyGroupMessage(GroupInfo info, Realm realm) {
        Group group = findGroup(info.getGroupId(), realm);
        if (group == null) {
            group = realm.createObject(Group.class, info.getGroupId());
            NotificationSetting setting = NotificationSetting.getOrCreateSetting(realm, info.getGroupId());
            group.setSettings(setting);
            group.setArchived(true);
        }
        // getCreationTime is read as a millisecond count, as getDateCreated is in
        // updateFromPayload.
        Date creationDate = new Date(info.getCreationTime().longValue());
        group.setGroupCreated(info.isCreated());
        group.setGroupName(info.getGroupName());
        group.setOwnerId(info.getOwnerId());
        group.setGroupSubject(info.getImageUrl());
        group.setGroupIcon(info.getImageThumbnailUrl());
        group.setCreationDate(creationDate);

        // The fully qualified name is needed because the model-package GroupMember shares its
        // simple name with this package's class. Each one is turned into a GroupUser with flags in
        // build order: owner, joined, left, admin.
        for (com.soldanix.zapbuddy.model.GroupMember member : info.getMembers()) {
            GroupUser user = new GroupUser().build(member.getGroupId(), member.getUserId(),
                    member.isGroupOwner(), member.hasJoined(), member.hasLeft(), member.isAdmin());
            realm.insertOrUpdate(GroupMember.upsertMember(user, realm));
        }
        return group;
    }

    public String getName() { return getGroupName(); }

    public String getAvatarUrl() { return getImagePath(); }

    public String getDescription() { return getGroupDescriptionValue(); }
}
