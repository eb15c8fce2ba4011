package com.soldanix.zapbuddy.AppUtilities;

/**
 * Events the chat bubbles post to the conversation that shows them.
 */
public class ActivityEvents {

    /** "Add contact" was tapped on a shared-contact bubble; the content is the shared card as stored. */
    public static class ContactAddEvent {
        private final String content;

        public ContactAddEvent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
