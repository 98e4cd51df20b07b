package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.TranslationPanel;

/** Translation settings saved from the chat's translation dialog: the server refuses them, and the chat says so. */
@RunWith(RobolectricTestRunner.class)
public class ChatTranslationTest extends AppRun {

    @Test
    public void refusedTranslationSettingsAreReported() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada@example.org");
        ChatActivity chat = ChatTest.chatWith(main, bob.id);
        await(() -> chat.controller.messages != null);

        TranslationPanel panel = chat.controller.paginator;
        panel.showDialog(null, null);
        ((CheckBox) panel.panelView.findViewById(R.id.fromTranslateToggle)).setChecked(true);
        panel.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> chat.getString(R.string.translation_panel_text_4).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(serverLog().contains("POST /rest/translation/settings"));
    }
}
