/*
 * Turns MediaCodec output into an MPEG-TS byte stream. H.264 or HEVC buffers are split into NAL
 * units: parameter sets are cached and put in front of key frames, and AAC frames get an ADTS
 * header. writeSampleData turns each resulting PES packet into 188-byte TS packets. It appends
 * those packets to the chunk held by packetQueue, and filled chunks move to a
 * ConcurrentLinkedQueue, both guarded by packetQueue.context. sendSrtBuffer pushes a buffer over
 * the SRT connection; on a failed send it uses the socket state and the connection's timing fields
 * to decide whether to close and reconnect.
 */
package app.streaming.mux;

import app.gifts.ActionDispatcher;
import app.live.overlay.ReactionOverlay;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.lansatec.liteplayer.JNISrt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.midezo.yasea.SrsEncoder;

/**
 * Muxes raw h264/hevc/aac frames into mpegts packets.
 */
public final class TsFlvMuxer
{
    /**
     * H.264 track: host and target cache the latest SPS and PPS, state is the PES packet sent on
     * PID 256, and store is the frame list cleared by reset.
     */
    public final ReactionOverlay videoTracks;
    /**
     * AAC track: primary is the PES packet on PID 257 and frames is the frame list cleared by
     * reset.
     */
    public final ActionDispatcher audioTracks;
    /**
     * HEVC track: host, target and state cache SPS, PPS and VPS, and store is its PES packet,
     * which shares PID 256 with the H.264 track.
     */
    public final ReactionOverlay hevcTracks;
    /**
     * source is the chunk being filled, target the ConcurrentLinkedQueue of finished chunks, and
     * context the lock writeSampleData holds while touching both.
     */
    public final TaskHandler packetQueue;
    /**
     * channelCount and sampleRateIndex only feed the ADTS header; they are set in the constructor
     * only when an encoder is given, otherwise both stay 0.
     */
    public int channelCount;
    public int sampleRateIndex;
    public final AtomicInteger pendingCount = new AtomicInteger(0);

    public final NalUnitFinder videoParser;
    public final NalUnitFinder hevcParser;

    /**
     * sendSrtBuffer returns without sending while this is null or has no native socket.
     */
    public SrtPublisher srtConnection =  null;
    public Long lastTimestamp = System.currentTimeMillis();
    public int timeoutMs = 2000;

    public final Object lock = new Object();

    public Thread workerThread;
    public boolean running;


    public TsFlvMuxer(SrsEncoder encoder)
    {
        videoParser = new NalUnitFinder(this, 0);
        hevcParser = new NalUnitFinder(this, 1);

        ReactionOverlay video = new ReactionOverlay(1);
        video.host = new DataBuffer(0);
        video.target = new DataBuffer(0);
        PacketBuffer videoPes = new PacketBuffer();
        video.state = videoPes;
        video.store = new FrameList();
        videoPes.pid = 256;
        // As bytes, -32 is 0xE0 and -64 is 0xC0, the first video and first audio PES stream ids.
        videoPes.streamId = -32;
        videoTracks = video;

        ActionDispatcher audio = new ActionDispatcher(5);
        PacketBuffer audioPes = new PacketBuffer();
        audio.primary = audioPes;
        ByteBuffer.allocateDirect(7);
        audio.frames = new FrameList();
        audioPes.pid = 257;
        audioPes.streamId = -64;
        audioTracks = audio;

        ReactionOverlay hevc = new ReactionOverlay(2);
        hevc.host = new DataBuffer(1);
        hevc.target = new DataBuffer(1);
        hevc.state = new DataBuffer(1);
        PacketBuffer hevcPes = new PacketBuffer();
        hevc.store = hevcPes;
        new ArrayList<>();
        hevcPes.pid = 256;
        hevcPes.streamId = -32;
        hevcTracks = hevc;

        packetQueue = new TaskHandler(this);
        if(encoder != null)
        {
            encoder.isLowProfileAudioStreaming();
            this.channelCount = SrsEncoder.getSupportedChannelCount();
            int sample = SrsEncoder.getSupportedSampleRate();
            int rateIndex = -1;
            // Linear search where the last match wins; rateIndex stays -1 when the encoder's rate
            // is not in the table, and that value is used as is in the ADTS header.
            for (int i = 0; i< AacSampleRates.RATES.length; i++)
            {
                if (AacSampleRates.RATES[i] == sample)
                {
                    rateIndex = i;
                }
            }
            this.sampleRateIndex = rateIndex;
        }
    }

    /**
     * Copies the readable bytes of bb into one array and sends them with a single srtSend call. bb
     * is cleared whether or not anything was sent, and a read-only buffer is skipped but still
     * cleared. After a failed send the method sleeps 10 ms before returning.
     */
    public static void sendSrtBuffer(TsFlvMuxer flvMuxer,ByteBuffer bb)
    {
        if (bb == null)
            return;
        SrtPublisher connection = flvMuxer.srtConnection;
        if (connection == null || connection.srt == null)
            return;
        byte[] bytes = null;
        int i = bb.limit() - bb.position();
        if (i > 0) {
            byte[] data = new byte[i];
            // 只读缓冲区无法获取数据
            if (!bb.isReadOnly()) {
                bb.get(data);
                bytes = data;
            }
        }
        bb.clear();
        if (bytes == null)
            return;
        JNISrt srt = connection.srt;
        long handle = srt.sockHandle;
        // 句柄为 -1 时视为发送失败
        if ((handle == -1L ? 0 : srt.srtSend(handle, bytes)) <= 0) {
            // Locking the connection keeps two failing senders from closing and reconnecting it at
            // the same time; exceptions are printed and swallowed, so the caller keeps running.
            synchronized (connection) {
                try {
                    if (!connection.closedByUser) {
                        JNISrt socket = connection.srt;
                        final int sockState = socket != null && socket.sockHandle != -1L ? socket.srtGetSockState(socket.sockHandle) : -1;
                        // 无法获取状态时按断开处理
                        int statusNum = sockState == -1 ? 9 : sockState;
                        Log.e("SRTSOCKET", "reconnecting state:" + statusNum);
                        // Example: with retryCount 1000, state 5 leads to a restart only after
                        // more than 4000 ms without a good send.
                        boolean state5NeedRestart = statusNum == 5 && System.currentTimeMillis() - connection.startTime > connection.retryCount * 4;
                        // With retryCount 1000, a reconnect also needs more than 1 s since the
                        // last good send and more than 2 s since the previous attempt, which is
                        // recorded in connection.lastTimestamp before closing.
                        if (statusNum == 9 || statusNum == 6 || state5NeedRestart) {
                            //距上次重连的时间要大于两倍重连间隔才允许重连操作
                            if (System.currentTimeMillis() - connection.startTime > connection.retryCount &&
                                    System.currentTimeMillis() - connection.lastTimestamp > connection.retryCount * 2
                                    && (statusNum == 9 || statusNum == 6 || state5NeedRestart)) {
                                connection.lastTimestamp = System.currentTimeMillis();
                                connection.close(true);
                                // The handler is told Connected or Disconnected from
                                // connection.connected as it stands after close(true), and then
                                // connect is called again with the same url.
                                RtmpHandler handler = connection.rtmpHandler;
                                if (handler != null) {
                                    if (connection.connected) {
                                        handler.notifyRtmpConnected("Connected");
                                    } else {
                                        handler.notifyRtmpDisconnected("srt");
                                    }
                                }
                                connection.connect(connection.url);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SystemClock.sleep(10);
        } else {
            // Each good send stamps startTime, so the timing checks above measure time since the
            // last successful send.
            connection.startTime = System.currentTimeMillis();
        }
    }

    /**
     * Zeroes timestamps, continuity counters and buffered bytes of the AAC and H.264 PES packets,
     * then empties the send queue and the current chunk; the HEVC PES is not touched.
     */
    public final void reset()
    {
        try {
            PacketBuffer audioPes = (PacketBuffer) audioTracks.primary;
            audioPes.length = 0;
            audioPes.complete = false;
            audioPes.dts = 0L;
            audioPes.pts = 0L;
            audioPes.pcr = 0L;
            audioPes.continuityCounter = 0;
            audioPes.buffer.clear();
            ((FrameList) audioTracks.frames).items.clear();
            PacketBuffer videoPes = (PacketBuffer) videoTracks.state;
            videoPes.length = 0;
            videoPes.complete = false;
            videoPes.dts = 0L;
            videoPes.pts = 0L;
            videoPes.pcr = 0L;
            videoPes.continuityCounter = 0;
            videoPes.buffer.clear();
            ((FrameList) videoTracks.store).items.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try lets the queue still be cleared if resetting the tracks throws.
        try {
            ((ConcurrentLinkedQueue) packetQueue.target).clear();
            DataBuffer current = (DataBuffer) packetQueue.source;
            if (current != null) {
                current.packet.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pes.buffer from position to limit, so callers flip it first and set pes.length to its
     * size. It emits the data as 188-byte TS packets, each appended to the queue's current chunk,
     * then clears the buffer.
     */
    public final void writeSampleData(PacketBuffer pes)
    {
        ByteBuffer payload = ByteBuffer.allocateDirect(188);
        ByteBuffer pidLayer = ByteBuffer.allocateDirect(4);
        ByteBuffer pesBuffer = ByteBuffer.allocateDirect(14 + 5);
        ByteBuffer bytePool = ByteBuffer.allocateDirect(184);
        boolean firstFragment = true;
        while (pes.buffer.hasRemaining())
        {
            // Sync byte 0x47 starts every packet; only the first fragment sets payload_unit_start
            // (0x40) to signal that a PES header follows.
            pidLayer.put((byte)71);
            if (firstFragment)
            {
                pidLayer.put((byte)((int)0x40 | (pes.pid >> 8)));
            }
            else
            {
                pidLayer.put((byte)(pes.pid >> 8));
            }
            pidLayer.put((byte)pes.pid);
            // 0x10 marks a payload with no adaptation field; 0x20 is OR-ed into this byte later
            // when a PCR or stuffing is added.
            pidLayer.put((byte)(16 | pes.continuityCounter));
            if (firstFragment)
            {
                // complete marks a key frame, whose first packet gets an 8-byte adaptation field:
                // length 7, random-access and PCR flags (0x40|0x10), then the 33-bit PCR base over
                // five bytes with reserved bits 0x7e, and a zero byte.
                if (pes.complete)
                {
                    pidLayer.put(3, (byte)(pidLayer.get(3) | 32));
                    bytePool.put((byte)7);
                    bytePool.put((byte)(16 | 64));
                    long pcr = pes.pcr;
                    bytePool.put((byte)(pcr >> 25));
                    bytePool.put((byte)(pcr >> 17));
                    bytePool.put((byte)(pcr >> 9));
                    bytePool.put((byte)(pcr >> 1));
                    bytePool.put((byte)(0x7e | (pcr << 7)));
                    bytePool.put((byte)0);

                }
                pesBuffer.put((byte)0);
                pesBuffer.put((byte)0);
                pesBuffer.put((byte)1);
                pesBuffer.put((byte)pes.streamId);
                // The 3 counts the marker byte 0x80, the flags byte and the header-length byte
                // that follow the length field.
                int pesHeaderLength = 3;
                int ptsDTSFlags = 0x80;
                int pesHeaderDataLength = 0x5;
                // The frame writers here set pts equal to dts, so only a 5-byte PTS is written and
                // the PES header is 14 bytes; pesBuffer's 19 bytes also leave room for a DTS.
                if (pes.pts != pes.dts)
                {
                    ptsDTSFlags |= 0x40;
                    pesHeaderDataLength += 0x5;
                }
                int pesPacketLength = pesHeaderDataLength + pes.length + pesHeaderLength;
                // Video stream 0xE0, or any length above 16 bits, gets length 0, the unbounded
                // form MPEG-TS allows for video PES.
                if(pesPacketLength > 0xFFFF  || pes.streamId == -32)
                {
                    pesPacketLength = 0;
                }
                pesBuffer.put((byte)(pesPacketLength >> 8));
                pesBuffer.put((byte)pesPacketLength);
                pesBuffer.put((byte)0x80);
                pesBuffer.put((byte)ptsDTSFlags);
                pesBuffer.put((byte)pesHeaderDataLength);
                writePesTimestamp(pes.pts,ptsDTSFlags >> 6, pesBuffer);
                if(pes.pts != pes.dts)
                {
                    writePesTimestamp(pes.dts, 1, pesBuffer);
                }
                firstFragment = false;
            }
            // Room left for payload; for example, a key frame's first packet uses 4+8+14 = 26
            // header bytes, leaving 162.
            int nbHeader = 188 - pidLayer.position() - bytePool.position() - pesBuffer.position();
            int nbBuffer = pes.buffer.remaining();
            // When less data remains than fits, stuffing in the adaptation field pads the packet
            // so it stays exactly 188 bytes.
            if(nbHeader > nbBuffer)
            {
                int packetRest = nbHeader - nbBuffer;

                if(bytePool.position() > 0)
                {
                    // Example: with 26 header bytes and 100 data bytes left, packetRest is 62, the
                    // length byte becomes 62+8-1 = 69, and 62 0xff bytes give 4+70+14+100 = 188.
                    bytePool.put(0, (byte)(packetRest + bytePool.position() - 1));
                    for (int i = 0; i< packetRest; i++)
                    {
                        bytePool.put((byte)0xff);
                    }
                }
                else
                {
                    // With no adaptation field yet, one is created: a packetRest of 1 adds only a
                    // length byte of 0, and 2 or more adds a zero flags byte and packetRest-2 0xff
                    // bytes.
                    pidLayer.put(3, (byte)(pidLayer.get(3) | 32));
                    bytePool.put((byte)(packetRest - 1));
                    if(packetRest >= 2)
                    {
                        bytePool.put((byte)0);
                        for (int i = 0; i< (packetRest - 2); i++)
                        {
                            bytePool.put((byte)0xff);
                        }
                    }
                }
            }
            pidLayer.flip();
            payload.clear();
            payload.put(pidLayer);
            pidLayer.clear();
            if (bytePool.position() > 0)
            {
                bytePool.flip();
                payload.put(bytePool);
                bytePool.clear();
            }

            if(pesBuffer.position() > 0)
            {
                pesBuffer.flip();
                payload.put(pesBuffer);
                pesBuffer.clear();
            }

            nbHeader = nbHeader > nbBuffer? nbBuffer : nbHeader;
            final byte[] onlyBuf = new byte[nbHeader];
            pes.buffer.get(onlyBuf,0, onlyBuf.length);
            payload.put(onlyBuf);
            payload.flip();
            // The counter wraps modulo 16, so 15 becomes 0.
            pes.continuityCounter = (byte)((++pes.continuityCounter) & 0xf);
            TaskHandler queue = this.packetQueue;
            synchronized (queue.context)
            {
                // The full check runs before appending, so a full chunk is queued only when the
                // next TS packet arrives; a fresh chunk is made at first use and after each
                // hand-off.
                if ((DataBuffer) queue.source == null)
                {
                    queue.source = new DataBuffer(2);
                }
                // 当前块写满后加入发送队列，再换新块
                Buffer chunk = ((DataBuffer) queue.source).packet;
                if (chunk.position() == chunk.limit())
                {
                    ((DataBuffer) queue.source).packet.flip();
                    ((ConcurrentLinkedQueue) queue.target).add(((DataBuffer) queue.source).packet);
                    // Beyond 5000 waiting chunks the whole queue is emptied, dropping every unsent
                    // chunk, which bounds memory when sending falls behind.
                    if (((ConcurrentLinkedQueue) queue.target).size() > 5000)
                    {
                        ((ConcurrentLinkedQueue) queue.target).clear();
                    }
                    queue.source = new DataBuffer(2);
                }
                ((DataBuffer) queue.source).append(payload);
            }

            payload.clear();
        }
        pes.buffer.clear();
    }

     /**
      * Writes a 33-bit 90 kHz timestamp as five bytes: fb in the top nibble, then bits 32-30,
      * 29-15 and 14-0, each group followed by a marker bit. fb is 2 for a lone PTS, 3 for a PTS
      * followed by a DTS, and 1 for the DTS. Example: 90000 with fb 2 gives 0x21 0x00 0x05 0xBF
      * 0x21.
      */
     public static void writePesTimestamp(long timeUs, int fb, ByteBuffer pesBuffer)
     {
         long val = fb << 4 | ((timeUs >> 30) & 7) << 1 | 1;
         pesBuffer.put((byte)val);
         val = ((timeUs >> 15) & 0x7fff) << 1 | 1;
         pesBuffer.put((byte)(val >> 8));
         pesBuffer.put((byte)val);
         val = ((timeUs & 0x7fff)) << 1 | 1;
         pesBuffer.put((byte)(val >> 8));
         pesBuffer.put((byte)val);
     }

    /**
     * Wraps one AAC frame in a 7-byte ADTS header and writes it as a single PES; data is read from
     * its position to its limit, not to bi.size.
     */
    public final void writeAacFrame(ByteBuffer data, MediaCodec.BufferInfo bi)
    {
        // Converts microseconds to 90 kHz ticks, so 1,000,000 µs becomes 90000; pts adds 45000
        // ticks, half a second, and pts and dts both take that value.
        long dts = ((bi.presentationTimeUs)*(long)90) / 1000L;
        long pts = dts + (long)45000;
        PacketBuffer pes = (PacketBuffer) audioTracks.primary;
        pes.pts = pts;
        pes.dts = pts;
        //这里不进行Crc 校验
        byte[] adtsHeader = {-1, -15, 80, -128, 47, 127, -4};
        int aacLength = bi.size;
        int adtsLength = aacLength + 7;
        adtsHeader[0] = -1;
        // 0xF1 holds the sync bits, the MPEG-4 id and protection absent, so no CRC follows the
        // header.
        adtsHeader[1] = (byte)(-16 | 1);

        //channel
        adtsHeader[2] = (byte)(((sampleRateIndex << 2) + 64) + (channelCount >> 2));
        // Example: sampleRateIndex 4, channelCount 2 and 300 payload bytes give adtsLength 307 and
        // header bytes 0xFF 0xF1 0x50 0x80 0x26 0x7F 0xFC. The 64 in byte 2 sets the profile to
        // AAC LC, and the 13-bit length includes the header.
        adtsHeader[3] = (byte)(((channelCount & 3) << 6) | (adtsLength & 0x1800) >> 11);
        adtsHeader[4] = (byte)((adtsLength & 0x7f8) >> 3);
        // 0x1f here and 0xFC in byte 6 set buffer fullness to 0x7FF and declare one raw data
        // block.
        adtsHeader[5] = (byte)(((adtsLength & 7) << 5) | 0x1f);
        adtsHeader[6] = -4;
        //write to bb;
        pes.buffer.put(adtsHeader);
        pes.buffer.put(data);
        pes.buffer.flip();
        pes.length = pes.buffer.remaining();
        writeSampleData(pes);
        pes.buffer.clear();
    }

    /**
     * Walks one encoder buffer NAL unit by NAL unit up to bi.size, with avc choosing H.264 and
     * false choosing HEVC. Parameter sets go to the caches, and each remaining written unit
     * becomes its own PES, with the cached sets in front on key frames.
     */
    public final void writeVideoFrame(ByteBuffer data, MediaCodec.BufferInfo bi, boolean avc)
    {
        if(avc)
        {
            long dts = ((bi.presentationTimeUs)*(long)90) / 1000L;
            long pts = dts + (long)45000;
            PacketBuffer pes = (PacketBuffer) videoTracks.state;
            pes.pts = pts;
            pes.dts = pts;
            pes.pcr = dts;
            int frameType = bi.flags;
            // Only flags exactly equal to BUFFER_FLAG_KEY_FRAME count as key, so a buffer with
            // other flags also set becomes 0; parameter sets are cached only when frameType is 0.
            if(frameType == MediaCodec.BUFFER_FLAG_KEY_FRAME)
            {
                frameType = 1;
            }
            else
            {
                frameType = 0;
            }
            while (data.position() < bi.size)
            {
                ByteBuffer frame = ByteBuffer.allocateDirect(2097152);
                int nal_unit_type;
                int frameSize;
                if (data.position() < bi.size)
                {
                    // findNalUnit gives found, the start-code offset and the NAL type at the
                    // current position; a miss is only logged and parsing goes on.
                    NalHeaderInfo search = videoParser.findNalUnit(data, bi);
                    if (!search.found || search.offset < 3)
                    {
                        Log.e("SrsFlvMuxer", "annexb not match.");
                    }
                    nal_unit_type = search.nalType;
                    // The slice begins at the current start code, so each NAL unit is sent
                    // together with its start code.
                    frame = data.slice();
                    int position = data.position();
                    for (int i = 0; i < search.offset; i++)
                    {
                        data.get();
                    }
                    // 跳到下一个起始码
                    while (data.position() < bi.size && !videoParser.findNalUnit(data, bi).found)
                    {
                        data.get();
                    }
                    // frameSize runs from this start code to the next one or to bi.size; units
                    // starting at 0 and 20 give frameSize 20.
                    frameSize = data.position() - position;
                    // the NAL unit ends at the next start code, not at the buffer's end
                    frame.limit(frameSize);
                }
                else
                {
                    frameSize = 0;
                    nal_unit_type = 0;
                }
                // Access unit delimiters (type 9) are dropped.
                if(nal_unit_type == 9)
                {
                    continue;
                }
                DataBuffer sps = (DataBuffer) videoTracks.host;
                DataBuffer pps = (DataBuffer) videoTracks.target;
                //config.
                if (frameType == 0 && frameSize >= 1 && nal_unit_type == 7)
                {
                    // equals compares remaining bytes, so an SPS identical to the cached one
                    // leaves the cache unchanged.
                    if (!frame.equals(sps.packet))
                    {
                        sps.packet.put(frame);
                        sps.packet.flip();
                    }
                }
                else if (frameType == 0 && frameSize >= 1 && nal_unit_type == 8)
                {
                    if (!frame.equals(pps.packet))
                    {
                        pps.packet.put(frame);
                        pps.packet.flip();
                    }
                }
                else
                {
                    pes.complete = false;
                    // IDR slices (5), non-IDR slices (1) and every unit of a key buffer are
                    // written; other types in non-key buffers are dropped.
                    if (nal_unit_type == 5 || (nal_unit_type == 1) || frameType != 0)
                    {
                        // complete makes writeSampleData add a PCR, and SPS then PPS precede the
                        // slice; the flip after each put rewinds the cache so the next key frame
                        // can reuse it.
                        if(nal_unit_type == 5|| frameType != 0)
                        {
                            pes.complete = true;
                            pes.buffer.put(sps.packet);
                            sps.packet.flip();
                            pes.buffer.put(pps.packet);
                            pps.packet.flip();
                        }
                        pes.buffer.put(frame);
                        pes.buffer.flip();
                        pes.length = pes.buffer.remaining();
                        writeSampleData(pes);
                        pes.buffer.clear();
                    }
                }
            }
        }
        else
        {
            long dts = ((bi.presentationTimeUs)*(long)90) / 1000L;
            long pts = dts + (long)45000;
            // The HEVC path follows the H.264 one, with VPS, SPS and PPS as types 32, 33 and 34
            // and IDR types 19 and 20; it skips no other type, so every other NAL unit is written.
            PacketBuffer pes = (PacketBuffer) hevcTracks.store;
            pes.pts = pts;
            pes.dts = pts;
            pes.pcr = dts;
            int frameType = bi.flags;
            if(frameType == MediaCodec.BUFFER_FLAG_KEY_FRAME)
            {
                frameType = 1;
            }
            else
            {
                frameType = 0;
            }
            while (data.position() < bi.size)
            {
                ByteBuffer frame = ByteBuffer.allocateDirect(2097152);
                int nal_unit_type;
                int frameSize;
                if (data.position() < bi.size)
                {
                    NalHeaderInfo search = hevcParser.findNalUnit(data, bi);
                    if (!search.found || search.offset < 3)
                    {
                        Log.e("SrsFlvMuxer", "annexb not match.");
                    }
                    nal_unit_type = search.nalType;
                    frame = data.slice();
                    int position = data.position();
                    for (int i = 0; i < search.offset; i++)
                    {
                        data.get();
                    }
                    // 跳到下一个起始码
                    while (data.position() < bi.size && !hevcParser.findNalUnit(data, bi).found)
                    {
                        data.get();
                    }
                    frameSize = data.position() - position;
                    // the NAL unit ends at the next start code, not at the buffer's end
                    frame.limit(frameSize);
                }
                else
                {
                    frameSize = 0;
                    nal_unit_type = 0;
                }
                DataBuffer pps = (DataBuffer) hevcTracks.target;
                DataBuffer sps = (DataBuffer) hevcTracks.host;
                DataBuffer vps = (DataBuffer) hevcTracks.state;
                if (frameType == 0 && frameSize >= 1 && nal_unit_type == 32)
                {
                    if (!frame.equals(vps.packet))
                    {
                        vps.packet.put(frame);
                        vps.packet.flip();
                    }
                }
                else if (frameType == 0 && frameSize >= 1 && nal_unit_type == 33)
                {
                    if (!frame.equals(sps.packet))
                    {
                        sps.packet.put(frame);
                        sps.packet.flip();
                    }
                }
                else if (frameType == 0 && frameSize >= 1 && nal_unit_type == 34)
                {
                    if(!frame.equals(pps.packet))
                    {
                        pps.packet.put(frame);
                        pps.packet.flip();
                    }
                }
                else
                {
                    pes.complete = false;
                    // An IDR unit or a key buffer gets VPS, SPS and PPS in front and carries a
                    // PCR.
                    if(nal_unit_type == 19 || nal_unit_type == 20 || frameType == 1)
                    {
                        //key
                        pes.complete = true;
                        pes.buffer.put(vps.packet);
                        vps.packet.flip();
                        pes.buffer.put(sps.packet);
                        sps.packet.flip();
                        pes.buffer.put(pps.packet);
                        pps.packet.flip();
                    }
                    pes.buffer.put(frame);
                    pes.buffer.flip();
                    pes.length = pes.buffer.remaining();
                    // Each NAL unit, key or not, goes out as its own PES with the same pts as the
                    // rest of the buffer.
                    writeSampleData(pes);
                    pes.buffer.clear();
                }
            }
        }
    }
}
