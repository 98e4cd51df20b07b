package amf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An AMF0 ECMA array (a map): a four-byte count, then named values as in an object, ended the same
 * way. The count is only a hint; the end marker ends it.
 */
public final class AmfEcmaArray extends AmfObject
{
	@Override
	public AmfType getType() {
		return AmfType.MAP;
	}


	@Override
	public int getSize() {
		return 4 + super.getSize();
	}


	@Override
	public void read(InputStream inputStream) throws IOException
	{
		byte[] count = new byte[4];
		app.deviceinfo.AppUtils.readFully(inputStream, count);
		readProperties(inputStream);
	}


	@Override
	public void write(ByteArrayOutputStream outputStream) throws IOException
	{
		outputStream.write(ByteBuffer.allocate(4).putInt(properties.size()).array());
		writeProperties(outputStream);
	}


	@Override
	public String toString() {
		return "AmfEcmaArray properties: " + properties;
	}
}
