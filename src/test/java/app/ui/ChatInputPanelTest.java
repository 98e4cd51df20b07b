package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message rule the chat's send path rests on: the summary's tags, a gift's count read back from them. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputPanelTest {

    @Test
    public void aGiftsCountIsReadBackFromItsSummaryBesideTheGroupRole() {
        String summary = ChatInputPanel.appendTagged(ChatInputPanel.appendTagged(null, "sb_da", "5"), "sb_gt", "group_owner");
        assertEquals("<sb_da>5</sb_da><sb_gt>group_owner</sb_gt>", summary);
        assertEquals(Integer.valueOf(5), ChatInputPanel.parseBatchCount(summary));
        // without the tag the whole text is the count, if it is one
        assertEquals(Integer.valueOf(12), ChatInputPanel.parseBatchCount("12"));
        assertNull(ChatInputPanel.parseBatchCount("<sb_gt>group_owner</sb_gt>"));
        assertNull(ChatInputPanel.extractTag(summary, "sb_rd", true));
    }
}
