/*
 * Adds lookups to the chatkit list adapter over its inherited items list: a message's position by
 * id, whether an id is present, the message at a position, and flagging a position as selected.
 * Each method reads the wrapper list directly, and only wrappers whose item is an IMessage count
 * as messages, so other entries are skipped or yield null.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.util.Log;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

public class ChatMessagesAdapter extends MessagesListAdapter {

    public static String TAG = "b";


    public ChatMessagesAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        super(senderId, holders, imageLoader);
    }


    /**
     * Linear scan that returns the first position whose message id matches by contentEquals, or -1
     * when none does; messages with a null id never match. For example, if position 0 holds a
     * non-message entry and position 1 holds message "a1", indexOfMessage("a1") returns 1.
     */
    public int indexOfMessage(String uuid)
    {
        int pos = 0;
        for(pos = 0 ; pos < items.size() ; pos++){
            MessagesListAdapter.Wrapper wrapper = (MessagesListAdapter.Wrapper) items.get(pos);
            if(wrapper.item instanceof IMessage){
                Message msg = (Message)wrapper.item;
                if(msg.getMessageId() != null && msg.getMessageId().contentEquals(uuid)){
                    return pos;
                }
            }
        }
        return -1;
    }


    /**
     * Uses the same matching test as indexOfMessage but returns a boolean, so it is true exactly
     * when indexOfMessage(uuid) would not return -1.
     */
    public boolean hasMessage(String uuid)
    {
        for(int pos = 0 ; pos < items.size() ; pos++){
            MessagesListAdapter.Wrapper wrapper = (MessagesListAdapter.Wrapper) items.get(pos);
            if(wrapper.item instanceof IMessage){
                Message msg = (Message)wrapper.item;
                if(msg.getMessageId() != null && msg.getMessageId().contentEquals(uuid)){
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Only sets the wrapper's selection flag; nothing here notifies the adapter, so redrawing the
     * row is up to the caller. Out-of-range positions are logged and ignored.
     */
    public void markSelected(int position){

        try {
            MessagesListAdapter.Wrapper wrapper = (MessagesListAdapter.Wrapper) items.get(position);
            if(wrapper != null){
                wrapper.isSelected = true;
            }
        }catch (IndexOutOfBoundsException ex){
            Log.w(TAG, "ignore exception");
        }

    }



    /**
     * Returns null both for an out-of-range position and for a position holding a non-message
     * entry.
     */
    public Message getMessage(int position){

        try {
            MessagesListAdapter.Wrapper wrapper = (MessagesListAdapter.Wrapper) items.get(position);
            if(wrapper.item instanceof IMessage){
                return (Message)wrapper.item;
            }
        }catch (IndexOutOfBoundsException ex){
            Log.w(TAG, "ignore exception");
        }
        return null;
    }





}
