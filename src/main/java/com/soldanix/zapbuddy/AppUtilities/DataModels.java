/*
 * Holder classes and small flags for passing values around the app, plus a mutable call-state
 * record, a fixed-size compression setting and an enum that maps integer codes to activity
 * targets. Most holders take every value in the constructor and offer only getters, so their
 * values stay as constructed. TextBuilder and CallStateFlags differ: they are filled in through
 * setters after construction. Nothing here does I/O or shares state, and TextBuilder is the only
 * class that calls into the platform, through TextUtils.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.text.TextUtils;

import java.util.ArrayList;

public class DataModels {
    /**
     * Wraps a list of contacts. The constructor stores the given list reference itself, so later
     * changes the caller makes to that list show through getItems.
     */
    public static class ItemList {

        private ArrayList<app.model.Contact> items;

        public ItemList(ArrayList<app.model.Contact> textItems) {
            this.items = textItems;
        }

        public ArrayList<app.model.Contact> getItems() {
            return items;
        }
    }

    /**
     * Three strings fixed at construction. The getters return them in the order the constructor
     * received them: val1 as first, val2 as second and val3 as third.
     */
    public static class TripleString {
        private String first;

        public String getThird() {
            return third;
        }

        private String second;
        private String third;

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }

        public TripleString(String val1, String val2, String val3) {
            this.first = val1;
            this.second = val2;
            this.third = val3;
        }
    }

    /**
     * Two strings fixed at construction, read back through getFirst and getSecond.
     */
    public static class StringPair {
        private String first;
        private String second;

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }

        public StringPair(String val1, String val2) {
            this.first = val1;
            this.second = val2;
        }
    }

    /**
     * A single boolean fixed at construction. Like the other one-boolean holders below, it has no
     * setter, so changing the value means creating a new instance.
     */
    public static class ReadFlag {
        private boolean read;

        public boolean getRead() {
            return read;
        }

        public ReadFlag(boolean read) {
            this.read = read;
        }
    }

    public static class BooleanFlag {
        private boolean enabled;

        public boolean getEnabled() {
            return enabled;
        }

        /**
         * The parameter named read is stored as enabled.
         */
        public BooleanFlag(boolean read) {
            this.enabled = read;
        }
    }


    /**
     * The constructor argument er is stored as locked and read back through getLocked.
     */
    public static class EnabledFlag {
        private boolean locked;

        public boolean getLocked() {
            return locked;
        }

        public EnabledFlag(boolean er) {
            this.locked = er;
        }
    }

    public static class VisibleFlag {
        private boolean visible;

        public boolean getVisible() {
            return visible;
        }

        public VisibleFlag(boolean read) {
            this.visible = read;
        }
    }

    public static class ArchivedFlag {
        private boolean archived;

        public boolean getArchived() {
            return archived;
        }

        public ArchivedFlag(boolean archivedFlag) {
            this.archived = archivedFlag;
        }
    }

    public static class MutedFlag {
        private boolean muted;

        public boolean getMuted() {
            return muted;
        }

        public MutedFlag(boolean flag) {
            this.muted = flag;
        }
    }

    public static class PinnedFlag {
        private boolean pinned;

        public boolean getPinned() {
            return pinned;
        }

        public PinnedFlag(boolean flag) {
            this.pinned = flag;
        }
    }

    public static class SelectedFlag {
        private boolean selected;

        public boolean getSelected() {
            return selected;
        }

        public SelectedFlag(boolean flag) {
            this.selected = flag;
        }
    }

    /**
     * Fluent holder: each setter returns this so calls can be chained, e.g. new
     * TextBuilder().setTitle(a).setSubtitle(b).
     */
    public static class TextBuilder {
        private String title;
        private String subtitle;
        /**
         * hasSubtitle starts false and only setSubtitle changes it. setTitle never touches it.
         */
        private boolean hasSubtitle;

        public String getTitle() {
            return title;
        }

        public TextBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public TextBuilder setSubtitle(String subtitle) {
            // hasSubtitle only ever moves from false to true. Setting "Hi" marks it true, and a
            // later call with null or "" replaces the subtitle text but leaves the flag true.
            if (!TextUtils.isEmpty(subtitle))
                this.hasSubtitle = true;
            this.subtitle = subtitle;
            return this;
        }

        public boolean getHasSubtitle() {
            return hasSubtitle;
        }
    }

    /**
     * A name with an optional boolean. The one-argument constructor leaves flag at its default of
     * false.
     */
    public static class FlaggedString {
        private String name;
        private boolean flag;

        public boolean getFlag() {
            return flag;
        }

        public String getName() {
            return name;
        }

        public FlaggedString(String val1) {
            this.name = val1;
        }

        public FlaggedString(String val1, boolean flag) {
            this.name = val1;
            this.flag = flag;
        }
    }

    /**
     * The single-string holders from here on each expose their value through a getter named after
     * the field, as the field stands.
     */
    public static class TextValue {
        private String value4;

        public String getValue4() {
            return value4;
        }

        public TextValue(String val1) {
            this.value4 = val1;
        }
    }

    public static class TextHolder {
        private String value;

        public TextHolder(String val1) {
            this.value = val1;
        }
    }

    public static class StringValue {
        private String value6;

        public String getValue6() {
            return value6;
        }

        public StringValue(String val1) {
            this.value6 = val1;
        }
    }

    public static class TitleHolder {
        private String value7;

        public String getValue7() {
            return value7;
        }

        public TitleHolder(String val1) {
            this.value7 = val1;
        }
    }

    public static class CaptionHolder {
        private String value8;

        public String getValue8() {
            return value8;
        }

        public CaptionHolder(String val1) {
            this.value8 = val1;
        }
    }

    public static class ContentHolder {
        private String value9;

        public String getValue9() {
            return value9;
        }

        public ContentHolder(String val1) {
            this.value9 = val1;
        }
    }

    public static class LabelValue {
        private String value10;

        public String getValue10() {
            return value10;
        }

        public LabelValue(String val1) {
            this.value10 = val1;
        }
    }

    public static class TokenHolder {
        private String value3;

        public String getValue3() {
            return value3;
        }

        public TokenHolder(String val1) {
            this.value3 = val1;
        }
    }

    public static class LinkHolder {
        private String value5;

        public String getValue5() {
            return value5;
        }

        public LinkHolder(String val1) {
            this.value5 = val1;
        }
    }

    /**
     * Mutable record of one call's state, updated field by field through setters. Every boolean
     * starts false and both enum fields start null until set.
     */
    public static class CallStateFlags {

        private boolean ended;
        private boolean incoming;
        private boolean ringing;
        private boolean active;

        /**
         * The field named callMode holds an EndCallReason value, read and written through
         * getCallMode and setCallMode.
         */
        private com.soldanix.zapbuddy.Calling.ActiveCall.EndCallReason callMode;

        public boolean getSpeakerOn() {
            return speakerOn;
        }

        public void setSpeakerOn(boolean speaker) {
            this.speakerOn = speaker;
        }

        private boolean speakerOn;

        public com.soldanix.zapbuddy.Calling.ActiveCall.EndCallReason getCallMode() {
            return callMode;
        }

        public void setCallMode(com.soldanix.zapbuddy.Calling.ActiveCall.EndCallReason state) {
            this.callMode = state;
        }

        public boolean getMicMuted() {
            return this.micMuted;
        }

        public void setMicMuted(boolean value) {
            this.micMuted = value;
        }

        private boolean micMuted;

        public boolean getCameraOn() {
            return this.cameraOn;
        }

        public void setCameraOn(boolean value) {
            this.cameraOn = value;
        }

        private boolean cameraOn;

        public boolean getRinging() {
            return this.ringing;
        }

        public void setRinging(boolean value) {
            this.ringing = value;
        }

        public boolean getConnected() {
            return this.connected;
        }

        public void setConnected(boolean value) {
            this.connected = value;
        }

        private boolean connected;

        public boolean getIncoming() {
            return incoming;
        }

        public void setIncoming(boolean incoming) {
            this.incoming = incoming;
        }

        public boolean getEnded() {
            return ended;
        }

        public void setEnded(boolean ended) {
            this.ended = ended;
        }

        private boolean onHold;

        public boolean getOnHold() {
            return onHold;
        }

        public void setOnHold(boolean onHold) {
            this.onHold = onHold;
        }

        private com.soldanix.zapbuddy.Calling.ActiveCall.CallState callState;

        public com.soldanix.zapbuddy.Calling.ActiveCall.CallState getCallState() {
            return callState;
        }

        public void setCallState(com.soldanix.zapbuddy.Calling.ActiveCall.CallState callState) {
            this.callState = callState;
        }

        private boolean videoCall;

        public boolean getVideoCall() {
            return this.videoCall;
        }

        public void setVideoCall(boolean IsVideoCall) {
            this.videoCall = IsVideoCall;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /**
     * Compression settings in which name, type and enabled come from the caller, but maxWidth and
     * maxHeight are always 100.
     */
    public static class CompressionParams {

        public enum CompressionType {
            /**
             * COMPRESSION is the only constant, so every instance carries this same type.
             */
            COMPRESSION;
        }

        public final String name;
        public final long maxWidth;
        public final long maxHeight;
        public final CompressionType type;
        public final boolean enabled;

        public CompressionParams(String name, CompressionType cType, boolean enabled) {
            this.name = name;
            this.maxWidth = 100;
            this.maxHeight = 100;
            this.type = cType;
            this.enabled = enabled;
        }

    }

    /**
     * Marker types with no fields or methods.
     */
    public static class EmptyRecord {

    }

    public static class EmptyChatModel {

    }

    public static class EmptyCallModel {

    }

    public static class EmptyProfileModel {
    }

    public static class EmptyContactModel {
    }

    public static class EmptyReplyModel {
    }

    public static class EmptyGroupModel {
    }

    public static class EmptyUpdateModel {
    }

    public static class EmptyStatusModel {
    }

    /**
     * Maps the integer codes 0 through 5 to activity targets, so a target can be stored or passed
     * as an int and recovered later.
     */
    public enum ActivityTargetType {
        MTSCreateNewChatActivity(0), MTSChatActivity(1), LockScreenIntroActivity(2), LockScreenPasswordActivity(3),
        SolidColoursActivity(4), ZapbuddyWallpaperActivity(5);

        private final int value;

        private ActivityTargetType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the six constants. It returns the match for 0 to 5 and null for any
         * other value, e.g. fromInt(3) gives LockScreenPasswordActivity and fromInt(9) gives null,
         * so callers must handle null.
         */
        public static ActivityTargetType fromInt(int value) {
            for (ActivityTargetType screen : ActivityTargetType.values()) {
                if (screen.getValue() == value) return screen;
            }
            return null;
        }
    }



}
