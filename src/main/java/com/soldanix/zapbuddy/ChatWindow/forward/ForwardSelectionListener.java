/*
 * Receives row clicks from both forward adapters, with the overload chosen by the adapter's type.
 */
package com.soldanix.zapbuddy.ChatWindow.forward;

public interface ForwardSelectionListener
{
    void onItemClick(ForwardContactAdapter adapter, int pos);
    void onItemClick(ForwardChatAdapter adapter, int pos);
}
