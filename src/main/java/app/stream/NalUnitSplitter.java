/*
 * Copies a buffer's remaining bytes and cuts them into three ByteBuffers at four-byte 00 00 00 01
 * start codes. The instance fields are not touched by the static method.
 */
package app.stream;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.midezo.yasea.SrsEncoder;

import app.rtmp.event.RtmpConnection;

public final class NalUnitSplitter {
  // 按 00 00 00 01 起始码把数据切成三段；起始码不足三个时返回 null
  public  static ArrayList<ByteBuffer> splitNalUnits(ByteBuffer configBuffer) {

    ArrayList<ByteBuffer> nalList = new ArrayList<ByteBuffer>();

    byte[] configData = new byte[configBuffer.remaining()];
    configBuffer.get(configData, 0, configData.length);
    // The buffer is rewound to position zero so the caller can read it again, even if it started
    // at a later position.
    configBuffer.rewind();

    int spsStart = -1, ppsStart = -1, idrStart = -1, consecutiveZeroCount = 0;

    for (int i = 0; i < configData.length; i++) {
      // The zero count is checked before this byte updates it, so exactly three zeros must come
      // before 0x01. For example, 00 00 00 01 at indices 0 to 3 gives a start of 0, while four
      // zeros give a count of 4 and no match.
      if (consecutiveZeroCount == 3 && configData[i] == 0x01) {
        if (spsStart == -1) {
          spsStart = i - 3;
        } else if (ppsStart == -1) {
          ppsStart = i - 3;
        } else {
          // Every start code after the second overwrites this, so with four or more codes the last
          // segment starts at the final code and the middle segment takes the rest.
          idrStart = i - 3;
        }
      }
      if (configData[i] == 0) {
        consecutiveZeroCount++;
      } else {
        consecutiveZeroCount = 0;
      }
    }

    if (spsStart < 0 || ppsStart < 0 || idrStart < 0) {
      return null;
    }

    // The first segment begins at index 0, so any bytes before the first start code stay in it.
    byte[] spsData = new byte[ppsStart];
    byte[] ppsData = new byte[idrStart - ppsStart];
    byte[] idrData = new byte[configData.length - idrStart];

    for (int i = 0; i < configData.length; i++) {
      if (i < ppsStart) {
        spsData[i] = configData[i];
      } else if (i < idrStart) {
        ppsData[i - ppsStart] = configData[i];
      } else {
        idrData[i - idrStart] = configData[i];
      }
    }

    nalList.add(ByteBuffer.wrap(spsData));
    nalList.add(ByteBuffer.wrap(ppsData));
    nalList.add(ByteBuffer.wrap(idrData));

    return nalList;
  }

  public ByteBuffer idrBuffer;
  public ByteBuffer spsBuffer;
  public ByteBuffer ppsBuffer;

  public AtomicInteger videoFrameCacheNumber;

  public boolean ready;
  public boolean running;

  public RtmpConnection streamer;
  public SrsEncoder encoder;
}
