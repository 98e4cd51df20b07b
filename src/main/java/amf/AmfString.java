/*
 * Encodes and decodes the body of an AMF0 short string; value holds the text, and AmfObject reuses
 * this class for its property names.
 */
package amf;

import app.deviceinfo.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An AMF0 string: a two-byte big-endian length, then that many bytes of UTF-8. The type marker is
 * not part of it.
 */
public class AmfString extends AmfValue
{
	/**
	 * Read as a String by bytes(); a value of any other type fails the cast there.
	 */
	public Object value;


	public AmfString()
	{
		this("");
	}


	public AmfString(String value)
	{
		this.value = value;
	}


	private byte[] bytes() {
		return this.value == null ? new byte[0] : ((String) this.value).getBytes(StandardCharsets.UTF_8);
	}


	@Override
	public int getSize() {
		return 2 + bytes().length;
	}


	@Override
	public AmfType getType() {
		return AmfType.STRING;
	}


	@Override
	public void read(InputStream inputStream) throws IOException
	{
		int high = inputStream.read();
		int low = inputStream.read();
		// Either read returning -1 makes the OR negative.
		if ((high | low) < 0) {
			throw new IOException("end of stream in an AMF string length");
		}
		// The length runs up to 65535: bytes 0x01 0x02 give 258.
		byte[] data = new byte[(high << 8) | low];
		AppUtils.readFully(inputStream, data);
		this.value = new String(data, StandardCharsets.UTF_8);
	}


	@Override
	public void write(ByteArrayOutputStream outputStream) throws IOException
	{
		byte[] data = bytes();
		// Only the low 16 bits of the length are written, so the text must encode to at most 65535
		// bytes.
		outputStream.write((data.length >> 8) & 0xff);
		outputStream.write(data.length & 0xff);
		outputStream.write(data);
	}


	@Override
	public String toString() {
		return "AmfString value: " + this.value;
	}
}
