/*
 * Holds a numeric payload as an 8-byte IEEE 754 double in big-endian order, so getSize counts
 * those 8 bytes and not the type marker.
 */
package amf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.deviceinfo.AppUtils;

public final class AmfNumber extends AmfValue
{
	public double value;


	public AmfNumber(double value)
	{
		this.value = value;
	}


	@Override
	public int getSize() {
		return 8;
	}


	@Override
	public AmfType getType() {
		return AmfType.NUMBER;
	}


	@Override
	public void read(InputStream inputStream) throws IOException
	{
		byte[] data = new byte[8];
		AppUtils.readFully(inputStream, data);
		// A wrapped ByteBuffer is big-endian by default, so the first byte read becomes the most
		// significant byte of the double's bit pattern.
		this.value = Double.longBitsToDouble(ByteBuffer.wrap(data).getLong());
	}


	@Override
	public void write(ByteArrayOutputStream outputStream) throws IOException
	{
		// doubleToRawLongBits keeps the exact NaN bit pattern, so a value read and then written
		// reproduces the same 8 bytes.
		outputStream.write(ByteBuffer.allocate(8)
				.putLong(Double.doubleToRawLongBits(this.value)).array());
	}


	@Override
	public String toString() {
		return "AmfNumber value: " + this.value;
	}
}
