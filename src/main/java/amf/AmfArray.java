/*
 * Reads and writes one AMF0 value body that follows its marker byte, either a counted list of
 * values or a length-prefixed UTF-8 text, as fixed at construction. read fills items through
 * AppUtils2.readAmfValue, and getSize adds one marker byte per item.
 */
package amf;

import app.deviceinfo.AppUtils;
import app.json.AppUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An AMF0 strict array (a four-byte count, then that many values), or, when made with a text, an
 * AMF0 long string (a four-byte length, then that many bytes of UTF-8), as the value reader builds
 * it for that marker.
 */
public final class AmfArray extends AmfValue
{
	public final List<AmfValue> items = new ArrayList<>();
	public String text;
	/**
	 * Chosen by the constructor; getType, getSize, read and write all branch on it.
	 */
	private final boolean longString;


	public AmfArray()
	{
		this.longString = false;
	}


	public AmfArray(String text)
	{
		this.text = text;
		this.longString = true;
	}


	@Override
	public AmfType getType() {
		return longString ? AmfType.LONG_STRING : AmfType.ARRAY;
	}


	@Override
	public int getSize() {
		if (longString) {
			// A null text counts as empty, as in write: "héllo" gives 4 + 6 = 10.
			return 4 + (text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length);
		}
		int size = 4;
		for (AmfValue item : items) {
			size += 1 + item.getSize();
		}
		return size;
	}


	@Override
	public void read(InputStream inputStream) throws IOException
	{
		byte[] header = new byte[4];
		AppUtils.readFully(inputStream, header);
		// Big-endian: the byte length for a text, the item count for an array.
		int count = ByteBuffer.wrap(header).getInt();
		if (longString) {
			byte[] data = new byte[count];
			AppUtils.readFully(inputStream, data);
			text = new String(data, StandardCharsets.UTF_8);
			return;
		}
		// Clearing first stops a second read from appending to old items.
		items.clear();
		for (int i = 0; i < count; i++) {
			items.add(AppUtils2.readAmfValue(inputStream));
		}
	}


	@Override
	public void write(ByteArrayOutputStream outputStream) throws IOException
	{
		if (longString) {
			byte[] data = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
			outputStream.write(ByteBuffer.allocate(4).putInt(data.length).array());
			outputStream.write(data);
			return;
		}
		// The count goes first, then each item's marker and body.
		outputStream.write(ByteBuffer.allocate(4).putInt(items.size()).array());
		for (AmfValue item : items) {
			item.writeType(outputStream);
			item.write(outputStream);
		}
	}


	@Override
	public String toString() {
		return longString ? "AmfArray text: " + text : "AmfArray items: " + items;
	}
}
