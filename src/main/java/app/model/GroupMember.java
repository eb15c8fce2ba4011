/*
 * Stores one membership row per user and group in Realm, keyed by userId, a dash and groupId. Each
 * row holds joined, left, admin and owner flags plus links to the Group and the Contact2 user.
 * upsertMember is the write path used by Group's payload handling and by createMember: it finds or
 * creates the row, overwrites all four flags and re-resolves both links. Static finders query by
 * the linked group id and fall back to the default Realm when passed null. toJson and toJsonFlags
 * give two JSON encodings of the flags.
 */
package app.model;

import com.soldanix.zapbuddy.model.GroupUser;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores group members based on whether a user has joined or left the group.
 */
public class GroupMember extends RealmObject {

    /**
     * Primary key of the form userId-groupId, so user u1 in group g7 gives "u1-g7"; upsertMember
     * builds it.
     */
    @PrimaryKey
    private String memberKey;
    private String compositeKey;

    /**
     * hasJoined and hasLeft are independent flags: each finder filters on one of them, and toJson
     * sends them as 1 or 0.
     */
    private boolean hasJoined;
    private boolean hasLeft;
    private boolean admin;
    private boolean groupOwner;

    /**
     * Queried as group.groupId. upsertMember sets it from Group.findGroup, so it is null if the
     * group was not stored yet.
     */
    private Group group;
    /**
     * Matched on user.userNumber in findMember.
     */
    private Contact2 user;
    private String memberId;


    public GroupMember() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public boolean isJoined(){
        return hasJoinedValue();
    }

    public void setJoined(boolean hasJoined) {
        assignJoined(hasJoined);
    }

    public boolean hasLeft() {
        return hasLeftValue();
    }

    public void setLeft(boolean hasLeft) {
        assignLeft(hasLeft);
    }

    public boolean isAdmin() {
        return isAdminValue();
    }

    public void setAdmin(boolean admin) {
        assignAdmin(admin);
    }

    public boolean isGroupOwner() {
        return isGroupOwnerValue();
    }

    public void setGroupOwner(boolean groupOwner) {
        assignGroupOwner(groupOwner);
    }

    public void setGroup(Group group) {
        assignGroup(group);
    }

    public Contact2 getUser() {
        return getUserValue();
    }

    public void setUser(Contact2 user) {
        assignUser(user);
    }

    public static GroupMember findMember(String userId, String groupId, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        GroupMember member = (GroupMember) realm
                .where(GroupMember.class).equalTo("group.groupId", groupId).and()
                .equalTo("user.userNumber", userId).findFirst();
        return member;
    }

    /**
     * Returns members with hasJoined true, whatever their hasLeft flag.
     */
    public static ArrayList<GroupMember> findJoinedMembers(String groupId, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return new ArrayList<GroupMember>(realm
                .where(GroupMember.class)
                .equalTo("group.groupId", groupId).and()
                .equalTo("hasJoined", true)
                .findAll()
        );
    }
    /**
     * Returns members whose hasLeft is false, whether or not they have joined; Group.toJson builds
     * its receiver list from this set.
     */
    public static ArrayList<GroupMember> findLeftMembers(String groupId, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return new ArrayList<GroupMember>(realm
                .where(GroupMember.class)
                .equalTo("group.groupId", groupId).and()
                .equalTo("hasLeft", false)
                .findAll()
        );
    }

    /**
     * The caller must hold a write transaction, because createObject and the setters modify the
     * realm. Every call overwrites all four flags with the given values.
     */
    public static GroupMember upsertMember(GroupUser parameters, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        // Make sure that a member is addressed by it's user id and group id
        String memberKey = parameters.getUserId() + "-" + parameters.getGroupId();
        // An existing row is reused, so repeated calls for the same user and group update one row
        // instead of adding another.
        GroupMember member = realm.where(GroupMember.class).equalTo("memberKey", memberKey).findFirst();

        if (member == null) {
            member = realm.createObject(GroupMember.class, memberKey);
        }
        member.setGroupOwner(parameters.isGroupOwner());
        member.setJoined(parameters.hasJoined());
        member.setLeft(parameters.hasLeft());
        member.setAdmin(parameters.isAdmin());
        Contact2 contact = Contact2.findByNumber(parameters.getUserId(), realm);
        // Falls back to Contact2.fromNumber when no contact with that number is found.
        member.setUser(contact == null ? Contact2.fromNumber(parameters.getUserId(), realm) : contact);
        // The group link is looked up again on every upsert; it stays null until a Group with this
        // id exists.
        member.setGroup(Group.findGroup(parameters.getGroupId(), realm));

        return member;
    }

    /**
     * Produces a membership with every flag false; an existing row for the same pair is reset to
     * those flags.
     */
    public static GroupMember createMember(String userId, String groupId, Realm realm) {
        GroupUser parameters = new GroupUser();
        parameters.setAdmin(false);
        parameters.setHasJoined(false);
        parameters.setHasLeft(false);
        parameters.setGroupOwner(false);
        parameters.setUserId(userId);
        parameters.setGroupId(groupId);
        return GroupMember.upsertMember(parameters, realm);
    }

    /**
     * Sends flags as 1 or 0 and userId from the user's getPhoto value; this is the per-member form
     * that Group.toJson puts in groupUsers.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("isGroupOwner", isGroupOwner() ? 1 : 0);
            json.put("hasLeft", hasLeft() ? 1 : 0);
            json.put("isAdmin", isAdmin() ? 1 : 0);
            json.put("hasJoined", isJoined()? 1 : 0);
            json.put("userId", getUser().getPhoto());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Contains boolean flags only, without hasLeft or userId.
     */
    public JSONObject toJsonFlags(){
        JSONObject json = new JSONObject();
        try {
            json.put("hasJoined", isJoined());
            json.put("isAdmin", isAdmin());
            json.put("isGroupOwner", isGroupOwner());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void assignGroup(Group group){
        this.group = group;
    }
    public void assignUser(Contact2 user){
        this.user = user;
    }

    public void assignJoined(boolean joined){
        this.hasJoined = joined;
    }

    public void assignLeft(boolean left){
        this.hasLeft = left;
    }

    public void assignAdmin(boolean admin){
        this.admin = admin;
    }

    // Field accessors used by the Realm proxy

    public String getMemberKey() {
        return memberKey;
    }

    public void assignGroupOwner(boolean owner){
        this.groupOwner = owner;
    }

    public String getCompositeKey() {
        return compositeKey;
    }

    public boolean hasJoinedValue() {
        return hasJoined;
    }

    public boolean hasLeftValue() {
        return hasLeft;
    }

    public boolean isAdminValue() {
        return admin;
    }

    public boolean isGroupOwnerValue() {
        return groupOwner;
    }

    public Group getGroup() {
        return group;
    }

    public Contact2 getUserValue() {
        return user;
    }

    public String getMemberId() {
        return memberId;
    }

    // Members ring callers use; each delegates to the member named in its body.
    public static GroupMember findMembership(String userId, String groupId, Realm realm) { return findMember(userId, groupId, realm); }

    public static ArrayList<GroupMember> findNonLeftMembers(String groupId, Realm realm) { return findLeftMembers(groupId, realm); }

    public static GroupMember createMembership(String userId, String groupId, Realm realm) { return createMember(userId, groupId, realm); }

    public boolean hasJoined() { return isJoined(); }

    public boolean isAdmin2() { return isAdmin(); }

    public void updateAdmin(boolean admin) { setAdmin(admin); }

    public void updateHasJoined(boolean hasJoined) { setJoined(hasJoined); }

    public void updateHasLeft(boolean hasLeft) { setLeft(hasLeft); }

    public void updateGroupOwner(boolean groupOwner) { setGroupOwner(groupOwner); }
}
