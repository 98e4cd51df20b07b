package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui4.AppSession;

/** A group chat's rules: the sender's role by ownership, and the group standing in as the chat's contact. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityGroupTest {

    @Test
    public void theRoleSentWithAMessageFollowsTheGroupsOwner() {
        Order me = new Order();
        me.setUserId(7L);
        AppSession.instance.currentUser = me;
        ChatActivity chat = new ChatActivity();
        assertNull(chat.getGroupRole());

        chat.group = new UserProfile();
        chat.group.setOwnerId(7L);
        assertTrue(chat.isOwner());
        assertEquals("group_owner", chat.getGroupRole());
        chat.group.setOwnerId(8L);
        assertFalse(chat.isOwner());
        assertEquals("group_member", chat.getGroupRole());
    }

    @Test
    public void aGroupWithoutNameOrPhotoStandsInByItsDescriptionAndLastSeen() {
        ChatActivity chat = new ChatActivity();
        chat.group = new UserProfile();
        chat.group.setId(40L);
        chat.group.setDescription("Readers");
        chat.group.setLastSeen(3L);
        chat.fillContactFromGroup();
        assertEquals(Long.valueOf(40L), chat.contact.getUserId());
        assertEquals("Readers", chat.contact.getName());
        assertEquals(Long.valueOf(3L), chat.contact.getParentId());

        chat.group.setName("Book club");
        chat.group.setParentId(5L);
        chat.fillContactFromGroup();
        assertEquals("Book club", chat.contact.getName());
        assertEquals(Long.valueOf(5L), chat.contact.getParentId());
    }
}
