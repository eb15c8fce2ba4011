// Stand-in for ChatKit (com.stfalcon.chatkit): the sender of a message; not the real library.
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getAvatar();
}
