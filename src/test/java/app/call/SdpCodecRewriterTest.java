package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui4.AppSession;
import com.mobile.eris.model.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A call's SDP as the peer session rewrites it: its own offer (LocalSdpObserver) keeps only the
 * server's codecs, learned from the offer itself; a remote answer gets the one selected codec.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdpCodecRewriterTest {

    private static final String OFFER = "v=0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98\r\n"
            + "a=rtpmap:96 VP8/90000\r\n"
            + "a=rtcp-fb:96 nack\r\n"
            + "a=rtpmap:97 rtx/90000\r\n"
            + "a=fmtp:97 apt=96\r\n"
            + "a=rtpmap:98 VP9/90000\r\n"
            + "a=rtcp-fb:98 nack\r\n";

    @Before
    public void freshRules() {
        SdpCodecRewriter.codecRules.clear();
        AppSession.instance.userProfile = new AppSettings();
    }

    @Test
    public void offerKeepsOnlyTheConfiguredCodecs() {
        // the server's codec preferences, as the config answer hands them to CodecPrefs
        CodecPrefs.loadConfig("VP8:96:2:1:0.5,H264:104:1:0:0.8");
        String sdp = SdpCodecRewriter.rewriteSdp(OFFER, true, true);

        assertTrue(sdp.contains("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n"));
        assertTrue(sdp.contains("m=video 9 UDP/TLS/RTP/SAVPF 96\r\n"));
        assertTrue(sdp.endsWith("a=rtpmap:96 VP8/90000\r\na=rtcp-fb:96 nack\r\n"));
        assertFalse(sdp.contains("VP9"));
        assertFalse(sdp.contains("rtx"));
        assertFalse(sdp.contains("H264"));
    }

    @Test
    public void answerGetsTheFirstFallbackWithALearnedRuleUnderItsConfiguredType() {
        // H264 comes first among the fallbacks, but only VP8 was seen in an offer
        CodecPrefs.loadConfig("VP8:100:2:2:0.5,H264:104:1:1:0.8");
        SdpCodecRewriter.rewriteSdp(OFFER, true, true);
        String answer = "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 98\r\na=rtpmap:98 VP9/90000\r\n";

        String sdp = SdpCodecRewriter.rewriteSdp(answer, false, true);
        assertEquals("VP8", CodecPrefs.selectedCodec);
        assertEquals("v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 100\r\na=rtpmap:100 VP8/90000\r\na=rtcp-fb:100 nack\r\n", sdp);
    }

    @Test
    public void aRuleWhoseTypeIsTakenIsAddedUnderTheTypeItsMLineLists() {
        // the server gives VP8 the type the offer gave VP9, so one of the two takes another
        CodecPrefs.loadConfig("VP8:98:2:1:0.5,VP9:98:1:0:0.8");
        String sdp = SdpCodecRewriter.rewriteSdp(OFFER, true, true);

        int m = sdp.indexOf("m=video");
        String mLine = sdp.substring(m, sdp.indexOf("\r\n", m)) + " ";
        java.util.regex.Matcher rtpmap = java.util.regex.Pattern.compile("a=rtpmap:(\\d+) VP").matcher(sdp);
        java.util.Set<String> types = new java.util.HashSet<>();
        while (rtpmap.find()) {
            assertTrue(sdp, types.add(rtpmap.group(1)));
            assertTrue(sdp, mLine.contains(" " + rtpmap.group(1) + " "));
        }
        assertEquals(2, types.size());
    }
}
