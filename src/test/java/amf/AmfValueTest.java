/*
 * Tests AMF0 encoding and decoding. bytes() serialises each value as its type marker followed by
 * its body. One test compares that output with expected bytes. The other feeds it back through
 * AppUtils2.readAmfValue, one value at a time from a single stream, so any reader that consumes
 * the wrong number of bytes shows up as a wrong later value or as leftover bytes.
 */
package amf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.json.AppUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AMF0 values as the RTMP connection writes them and reads a server's replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AmfValueTest {

    /**
     * Writes the values back to back with no separator, the framing readAmfValue expects.
     */
    private static byte[] bytes(AmfValue... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (AmfValue value : values) {
            value.writeType(out);
            value.write(out);
        }
        return out.toByteArray();
    }

    @Test
    public void valuesAreWrittenInAmf0Layout() throws IOException {
        AmfObject object = new AmfObject();
        object.setProperty("ok", new AmfBoolean(true));
        AmfDate date = new AmfDate();
        date.value = 1.0;
        // Number marker 0 and the IEEE double 1.0; string marker 2, a 2-byte length and "hi";
        // object marker 3, length-prefixed key "ok", boolean marker and true, then the empty key
        // and end marker 9; date marker 0x0b, the double and a 2-byte zero; a lone 5 for
        // AmfNullish(0).
        assertArrayEquals(new byte[] {
                0, 0x3f, (byte) 0xf0, 0, 0, 0, 0, 0, 0,
                2, 0, 2, 'h', 'i',
                3, 0, 2, 'o', 'k', 1, 1, 0, 0, 9,
                0x0b, 0x3f, (byte) 0xf0, 0, 0, 0, 0, 0, 0, 0, 0,
                5},
                bytes(new AmfNumber(1), new AmfString("hi"), object, date, new AmfNullish(0)));
    }

    @Test
    public void aReplyIsReadValueByValueAndStaysAligned() throws IOException {
        AmfEcmaArray info = new AmfEcmaArray();
        info.setProperty("code", new AmfString("NetStream.Publish.Start"));
        AmfArray list = new AmfArray();
        list.items.add(new AmfNumber(2));
        AmfDate date = new AmfDate();
        date.value = 5.0;
        // AmfNullish(1) is expected to read back with type UNDEFINED.
        InputStream in = new ByteArrayInputStream(bytes(new AmfArray("long"), date, info, list,
                new AmfNullish(1), new AmfXmlDocument("<a/>"), new AmfNumber(9)));

        assertEquals("long", ((AmfArray) AppUtils2.readAmfValue(in)).text);
        assertEquals(5.0, ((AmfDate) AppUtils2.readAmfValue(in)).value, 0);
        assertEquals("NetStream.Publish.Start",
                ((AmfString) ((AmfEcmaArray) AppUtils2.readAmfValue(in)).getProperty("code")).value);
        assertEquals(2.0, ((AmfNumber) ((AmfArray) AppUtils2.readAmfValue(in)).items.get(0)).value, 0);
        assertEquals(AmfType.UNDEFINED, AppUtils2.readAmfValue(in).getType());
        assertEquals("<a/>", ((AmfXmlDocument) AppUtils2.readAmfValue(in)).value);
        assertEquals(9.0, ((AmfNumber) AppUtils2.readAmfValue(in)).value, 0);
        // No bytes left over shows that each read consumed exactly what was written.
        assertEquals(0, in.available());

        try {
            // An end marker on its own must raise an IOException naming OBJECT_END instead of
            // being returned as a value.
            AppUtils2.readAmfValue(new ByteArrayInputStream(new byte[] {9}));
            fail("an object end outside an object is no value");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("OBJECT_END"));
        }
    }
}
