/*
 * Holds a date payload as an 8-byte big-endian double followed by two trailing bytes, which makes
 * the 10 bytes that getSize reports; the type marker is excluded.
 */
package amf;

import app.deviceinfo.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AmfDate extends AmfValue
{
	public double value;


	@Override
	public int getSize()
	{
		return 10;
	}


	@Override
	public AmfType getType() {
		return AmfType.DATE;
	}


	@Override
	public void read(InputStream inputStream) throws IOException
	{
		byte[] data = new byte[8];
		AppUtils.readFully(inputStream, data);
		this.value = Double.longBitsToDouble(ByteBuffer.wrap(data).getLong());
		// Consumes and discards the two trailing bytes. Their content is ignored, and write always
		// emits them as zeros.
		AppUtils.readFully(inputStream, new byte[] { 0, 0 });
	}


	@Override
	public void write(ByteArrayOutputStream outputStream) throws IOException
	{
		outputStream.write(ByteBuffer.allocate(8)
				.putLong(Double.doubleToRawLongBits(this.value)).array());
		outputStream.write(new byte[] { 0, 0 });
	}


	@Override
	public String toString() {
		return "AmfUnsupported";
	}
}
