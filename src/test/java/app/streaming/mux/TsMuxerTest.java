/*
 * Checks that TsMuxer.putData refuses a packet without consuming anything, so the rejected buffer
 * keeps its bytes and the pack keeps its position.
 */
package app.streaming.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live stream's TS packing: a type-2 pack takes seven 188-byte packets and nothing else. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TsMuxerTest {

    @Test
    public void packTakesSevenWholePacketsOnly() {
        TsMuxer muxer = new TsMuxer(2);
        for (int i = 0; i < 7; i++) {
            assertTrue(muxer.putData(ByteBuffer.allocate(188)));
        }
        ByteBuffer eighth = ByteBuffer.allocate(188);
        // The eighth packet is refused with its position unchanged, so a caller can still hand it
        // to the next pack.
        assertFalse(muxer.putData(eighth));
        assertEquals(188, eighth.remaining());

        TsMuxer single = new TsMuxer(1);
        // A buffer one byte short of a packet is refused before any copy, leaving the pack at
        // position 0.
        assertFalse(single.putData(ByteBuffer.allocate(187)));
        assertEquals(0, single.pack.position());
    }
}
