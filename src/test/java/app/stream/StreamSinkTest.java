/*
 * Plays an RTMP server on a loopback socket and checks what the publisher sends it. handshake must
 * run first, since it sets the in and out streams that next, command and reply use. next reads one
 * whole message and leaves that message's header in type, streamId and timestamp for the test to
 * check. command decodes a message body as AMF values, and reply answers with an AMF0 command. The
 * tests follow the publish dialogue (connect, createStream, publish), then the metadata and the
 * FLV video and audio tags, a refused publish, and an address with no port.
 */
package app.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amf.AmfNullish;
import amf.AmfNumber;
import amf.AmfObject;
import amf.AmfString;
import amf.AmfValue;
import android.media.MediaCodec;
import android.media.MediaFormat;
import app.json.AppUtils2;
import app.rtmp.event.RtmpConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.midezo.yasea.SrsEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Publishing to an rtmp:// address: the RTMP sink as SrsPublisher.startPublish joins it, talking
 * to an RTMP server played here on 127.0.0.1 that reads what it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamSinkTest {

    private DataInputStream in;
    private OutputStream out;
    /**
     * Header fields of the message most recently read by next(); each call overwrites them, so a
     * test checks them right after the read it cares about.
     */
    private int type;
    private int streamId;
    private int timestamp;

    /** The publisher's connection taken and its RTMP handshake answered. */
    private void handshake(ServerSocket server) throws IOException {
        Socket client = server.accept();
        client.setSoTimeout(10000);
        in = new DataInputStream(client.getInputStream());
        out = client.getOutputStream();
        // C0 and C1 together: one version byte plus the 1536-byte C1 block.
        in.readFully(new byte[1537]);
        out.write(3);
        out.write(new byte[2 * 1536]);
        out.flush();
        in.readFully(new byte[1536]);
    }

    /** One message from the publisher; all fit one chunk (fmt 0 header). */
    private byte[] next() throws IOException {
        int basic = in.readUnsignedByte();
        // A format-0 basic header carries the full 11-byte message header that the following reads
        // expect, so any other chunk format fails here.
        assertEquals(0, basic >> 6);
        timestamp = (in.readUnsignedByte() << 16) | (in.readUnsignedShort());
        int length = (in.readUnsignedByte() << 16) | in.readUnsignedShort();
        type = in.readUnsignedByte();
        // RTMP sends the message stream id little-endian, unlike the other header fields;
        // reversing the big-endian int gives the value, e.g. 7 after createStream.
        streamId = Integer.reverseBytes(in.readInt());
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    private List<AmfValue> command() throws IOException {
        byte[] body = next();
        List<AmfValue> values = new ArrayList<>();
        ByteArrayInputStream stream = new ByteArrayInputStream(body);
        // Values are read back to back until the body is used up, so a command's name, transaction
        // id, null and argument object come out as indexes 0 to 3.
        while (stream.available() > 0) {
            values.add(AppUtils2.readAmfValue(stream));
        }
        return values;
    }

    private void reply(AmfValue... values) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (AmfValue value : values) {
            value.writeType(body);
            value.write(body);
        }
        byte[] b = body.toByteArray();
        // Format-0 header on chunk stream 3 with timestamp 0, type 20 (AMF0 command) and stream id
        // 0; the length takes only the lowest byte, so each reply body must stay under 256 bytes.
        out.write(new byte[] {3, 0, 0, 0, 0, 0, (byte) b.length, 20, 0, 0, 0, 0});
        out.write(b);
        out.flush();
    }

    private static Object value(List<AmfValue> values, int i) {
        AmfValue v = values.get(i);
        // Strings become String and numbers become Double, so results compare against
        // Arrays.asList("connect", 1.0); any other value is returned as it is.
        return v instanceof AmfString ? ((AmfString) v).value : v instanceof AmfNumber ? (Object) ((AmfNumber) v).value : v;
    }

    @Test
    public void publishesTheEncodersSamplesAsFlvTags() throws Exception {
        // Port 0 lets the system choose a free port; the backlog of 1 is enough for the one
        // publisher connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SrsEncoder encoder = new SrsEncoder(null);
            encoder.choosenVideoCodec = new SrsEncoder.VideoCodec(null, 0, true);
            RtmpConnection session = new RtmpConnection(null);
            NalUnitSplitter state = new NalUnitSplitter();
            state.streamer = session;
            state.encoder = encoder;
            state.videoFrameCacheNumber = new AtomicInteger();
            StreamSink sink = new StreamSink();
            sink.setEncoder(encoder);
            sink.setSession(session);
            sink.setState(state);
            sink.setVideoResolution(encoder.vOutWidth, encoder.vOutHeight);
            sink.start("rtmp://127.0.0.1:" + server.getLocalPort() + "/live/42");

            handshake(server);

            // The first message is Set Chunk Size (type 1) announcing 0x1000, i.e. 4096-byte
            // chunks.
            assertArrayEquals(new byte[] {0, 0, 0x10, 0}, next());
            assertEquals(1, type);
            List<AmfValue> connect = command();
            assertEquals(Arrays.asList("connect", 1.0), Arrays.asList(value(connect, 0), value(connect, 1)));
            AmfObject args = (AmfObject) connect.get(2);
            assertEquals("live", ((AmfString) args.getProperty("app")).value);
            // tcUrl is the address cut before the stream name, which is later sent in publish.
            assertEquals("rtmp://127.0.0.1:" + server.getLocalPort() + "/live", ((AmfString) args.getProperty("tcUrl")).value);
            reply(new AmfString("_result"), new AmfNumber(1), new AmfNullish(0), new AmfObject());
            assertEquals("releaseStream", value(command(), 0));
            assertEquals("FCPublish", value(command(), 0));
            List<AmfValue> create = command();
            assertEquals(Arrays.asList("createStream", 4.0), Arrays.asList(value(create, 0), value(create, 1)));
            // The number after the null is the new stream id; the publish command that follows
            // must come on stream 7.
            reply(new AmfString("_result"), new AmfNumber(4), new AmfNullish(0), new AmfNumber(7));
            List<AmfValue> publish = command();
            assertEquals(7, streamId);
            assertEquals(Arrays.asList("publish", 5.0), Arrays.asList(value(publish, 0), value(publish, 1)));
            // Index 2 is the null argument; 3 and 4 are the stream name and the publish type.
            assertEquals(Arrays.asList("42", "live"), Arrays.asList(value(publish, 3), value(publish, 4)));
            reply(new AmfString("onStatus"), new AmfNumber(0), new AmfNullish(0), new AmfObject());
            List<AmfValue> meta = command();
            assertEquals(18, type);
            assertEquals(1280.0, ((AmfNumber) ((AmfObject) meta.get(2)).getProperty("height")).value, 0);
            // The publish completes on the connection's own thread, so this waits for up to 2 s
            // before samples are fed.
            for (int i = 0; i < 200 && !session.started; i++) {
                Thread.sleep(10);
            }
            assertTrue(session.started);

            // the encoder's output format gives the parameter sets, then come a key frame and audio
            encoder.videoFormat = MediaFormat.createVideoFormat(SrsEncoder.VCODEC_AVC, 720, 1280);
            // Annex-B parameter sets: 0x67 begins the SPS and 0x68 the PPS, each after a 4-byte
            // start code.
            encoder.videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f}));
            encoder.videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}));
            sink.handleCodecConfig();
            MediaCodec.BufferInfo key = new MediaCodec.BufferInfo();
            key.set(0, 8, 1_000_000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            sink.writeSampleData(100, ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21}), key, true);
            MediaCodec.BufferInfo aac = new MediaCodec.BufferInfo();
            aac.set(0, 3, 1_023_000, 0);
            sink.writeSampleData(101, ByteBuffer.wrap(new byte[] {0x21, 0x10, 0x05}), aac, false);

            // AVC sequence header: 0x17 means key frame plus codec 7, packet type 0, composition
            // time 0, then the decoder configuration record with SPS and PPS each prefixed by a
            // 2-byte length and stripped of their start codes.
            assertArrayEquals(new byte[] {0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1f, (byte) 0xff, (byte) 0xe1, 0, 4, 0x67, 0x42, 0, 0x1f,
                    1, 0, 4, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}, next());
            assertEquals(9, type);
            // Packet type 1 is a NAL unit; its start code is replaced by the 4-byte length 4.
            assertArrayEquals(new byte[] {0x17, 1, 0, 0, 0, 0, 0, 0, 4, 0x65, (byte) 0x88, (byte) 0x84, 0x21}, next());
            // Tags are timed from the first sample, so the key frame's 1,000,000 µs becomes 0 ms.
            assertEquals(Arrays.asList(9, 7, 0), Arrays.asList(type, streamId, timestamp));
            // AAC LC, 44.1 kHz, mono, then the raw frame 23 ms later
            assertArrayEquals(new byte[] {(byte) 0xaf, 0, 0x12, 0x08}, next());
            // Raw AAC is packet type 1; 1,023,000 − 1,000,000 µs gives the 23 ms timestamp checked
            // below.
            assertArrayEquals(new byte[] {(byte) 0xaf, 1, 0x21, 0x10, 0x05}, next());
            assertEquals(Arrays.asList(8, 23), Arrays.asList(type, timestamp));
            sink.stop();
        }
    }

    @Test
    public void aPublishTheServerRefusesIsNotStreamed() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The connection is driven directly, with no sink, to show the handshake alone.
            new RtmpConnection(null).startStream("rtmp://127.0.0.1:" + server.getLocalPort() + "/live/42");
            handshake(server);
            // Set Chunk Size first, then connect.
            next();
            command();
            reply(new AmfString("_result"), new AmfNumber(1), new AmfNullish(0), new AmfObject());
            // releaseStream, FCPublish and createStream, taken in that order without checks.
            for (int i = 0; i < 3; i++) command();
            reply(new AmfString("_result"), new AmfNumber(4), new AmfNullish(0), new AmfNumber(7));
            assertEquals("publish", value(command(), 0));
            // the publish refused (onStatus at level error): the connection is closed, no metadata nor samples follow
            AmfObject refused = new AmfObject();
            refused.setProperty("level", new AmfString("error"));
            refused.setProperty("code", new AmfString("NetStream.Publish.BadName"));
            reply(new AmfString("onStatus"), new AmfNumber(0), new AmfNullish(0), refused);
            // A read of -1 means the publisher closed its socket and sent nothing more after the
            // refusal.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void anAddressWithoutAPortNumberIsToldMalformed() throws Exception {
        // rtmp://host:/app/stream: the connection's thread tells a malformed endpoint (event 2) and ends
        new RtmpConnection(null).startStream("rtmp://127.0.0.1:/live/42");
        boolean told = false;
        // The malformed endpoint is reported from the connection's thread, so the test polls the
        // captured log for up to 2 s; told stays true once any pass finds the line.
        for (int i = 0; i < 200 && !told; i++) {
            Thread.sleep(10);
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("RtmpConnection")) {
                told |= "RTMP event 2".equals(item.msg);
            }
        }
        assertTrue(told);
    }
}
