package com.soldanix.zapbuddy.components.RecyclerView.section;

import static org.junit.Assert.assertEquals;

import com.soldanix.zapbuddy.ChatWindow.forward.ForwardChatAdapter;
import com.soldanix.zapbuddy.ChatWindow.forward.ForwardContactAdapter;
import com.soldanix.zapbuddy.ChatWindow.forward.ForwardSelectionListener;
import com.soldanix.zapbuddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.ChatThread;
import app.model.Contact;

@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    @Test
    public void rowsAreHeaderPlusItemsOfEachVisibleSectionInOrder() {
        ForwardSelectionListener listener = null;
        ForwardChatAdapter chats = new ForwardChatAdapter("Recent chats", new ArrayList<>(Arrays.asList(new ChatThread())), R.layout.layout_message_forward_recipent, listener);
        ForwardContactAdapter contacts = new ForwardContactAdapter("Other contacts", new ArrayList<>(Arrays.asList(new Contact(), new Contact())), R.layout.layout_message_forward_recipent, listener);
        SectionedAdapter adapter = new SectionedAdapter();
        adapter.addSection("chats", chats);
        adapter.addSection("contacts", contacts);

        // header, chat, header, contact, contact
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, adapter.getPositionInSection(1));
        assertEquals(1, adapter.getPositionInSection(4));

        // An emptied forward section hides itself and takes no rows.
        chats.setItems(new ArrayList<>());
        assertEquals(3, adapter.getItemCount());
        assertEquals(0, adapter.getPositionInSection(1));
        assertEquals(contacts, adapter.getSection("contacts"));
    }
}
