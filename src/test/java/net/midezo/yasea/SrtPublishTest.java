package net.midezo.yasea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.lansatec.liteplayer.ShadowJNISrt;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Publishing to an address that is not rtmp://, as the live screen's BroadcastController starts it
 * with the server's publishUrl: the yasea publisher's TS muxer sends its packets over the SRT
 * connection, to a receiver played here on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowJNISrt.class)
public class SrtPublishTest {

    @Test
    public void theMicrophonesTsPacketsReachTheSrtReceiver() throws Exception {
        // the phone's H.264 encoder, which the publisher's encoder looks for
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(SrsEncoder.VCODEC_AVC, 720, 1280))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            receiver.setSoTimeout(10000);
            SrsPublisher publisher = new SrsPublisher(null, null, new SrsCameraView(RuntimeEnvironment.getApplication()), 1);
            publisher.setRtmpHandler(new RtmpHandler(null), false);
            publisher.startPublish("srt://127.0.0.1:" + receiver.getLocalPort() + "?streamid=42");

            DatagramPacket message = new DatagramPacket(new byte[1500], 1500);
            receiver.receive(message);
            publisher.stopPublish();

            // one SRT message: seven TS packets, the audio's on PID 257, its first opening the PES of stream 0xC0
            byte[] b = message.getData();
            assertEquals(7 * 188, message.getLength());
            int audioStart = -1;
            for (int at = 0; at < 7 * 188; at += 188) {
                assertEquals(0x47, b[at] & 0xff);
                if ((b[at + 1] & 0x5f) == 0x41 && (b[at + 2] & 0xff) == 1 && audioStart < 0) {
                    audioStart = at;
                }
            }
            assertTrue("no PES start on PID 257", audioStart >= 0);
            String packet = new String(b, audioStart, 188, java.nio.charset.StandardCharsets.ISO_8859_1);
            assertTrue(packet.contains("\0\0\1\u00c0"));
        }
    }
}
