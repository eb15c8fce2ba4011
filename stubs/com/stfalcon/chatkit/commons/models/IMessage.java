// Stand-in for ChatKit (com.stfalcon.chatkit): a message shown in a MessagesList; not the real library.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    /** The sender: its id is compared with the adapter's senderId to pick incoming or outgoing. */
    IUser getUser();

    /** The day of this date decides the date headers. */
    Date getCreatedAt();
}
