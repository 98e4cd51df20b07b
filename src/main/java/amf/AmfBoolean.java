/*
 * Holds a boolean payload stored as one byte. The type marker goes out separately through
 * writeType, so getSize counts only the payload.
 */
package amf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AmfBoolean extends AmfValue
{
	public boolean value;


	public AmfBoolean(boolean value)
	{
		this.value = value;
	}


	@Override
	public int getSize() {
		return 1;
	}


	@Override
	public AmfType getType() {
		return AmfType.BOOLEAN;
	}


	@Override
	public void read(InputStream inputStream) throws IOException
	{
		// Any nonzero byte reads as true. At end of stream read() returns -1, which is nonzero, so
		// it also yields true.
		this.value = (inputStream.read() != 0);
	}


	@Override
	public void write(ByteArrayOutputStream outputStream) throws IOException {
		outputStream.write(this.value ? 1 : 0);
	}


	@Override
	public String toString() {
		return "AmfBoolean value: " + this.value;
	}
}
