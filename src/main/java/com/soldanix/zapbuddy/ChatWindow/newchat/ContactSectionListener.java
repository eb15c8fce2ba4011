/*
 * Receives new-chat clicks; the three-argument form also names the section type that was tapped.
 */
package com.soldanix.zapbuddy.ChatWindow.newchat;

public interface ContactSectionListener
{
    void onItemClick(ContactSectionAdapter adapter, int pos);
    void onItemClick(ContactSectionAdapter adapter, int pos, ContactSectionAdapter.ContactSectionType type);
}
