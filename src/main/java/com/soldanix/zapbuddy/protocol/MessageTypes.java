package com.soldanix.zapbuddy.protocol;

/**
 * MessageTypes: Content types of chat messages and stories, as AppUtilities.MediaFiles names
 * their files.
 */
public class MessageTypes {

    public enum MessageType {
        MTSMT2,  // image
        MTSMT3,  // video
        MTSMT4,  // voice note
        MTSMT5,  // location
        MTSMT21, // GIF
        MTSMT24, // audio file
    }

    public enum StoryType {
        MTSST2, // image
        MTSST3, // video
        MTSST4, // GIF
    }
}
