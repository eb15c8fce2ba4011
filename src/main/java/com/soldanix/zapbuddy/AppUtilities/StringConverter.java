package com.soldanix.zapbuddy.AppUtilities;

/**
 * Received names (group names, member names): the receiving side of {@link DialogUtils#encode}.
 * The models keep names encoded and decode them on reading (Group.getGroupName), so a received
 * name is decoded, then encoded again into that stored form.
 */
public class StringConverter {

    /** Reverses DialogUtils.encode, as the name came over the wire. */
    public static String convertReceived(String text) {
        return DialogUtils.decode(text);
    }

    /** The decoded name in the form the models store and decode for display. */
    public static String convertForDisplay(String text) {
        return DialogUtils.encode(text);
    }
}
