// Stand-in for ChatKit (com.stfalcon.chatkit): marks messages with content of their own; not the real library.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /** A message shown by the image holders when it has an image url. */
    interface Image extends IMessage {

        String getImageUrl();
    }
}
