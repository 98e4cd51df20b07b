/*
 * Base for typed values: each subclass reports its type and payload size and reads or writes only
 * its payload, while writeType emits the type's marker byte ahead of it.
 */
package amf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AmfValue
{
	public abstract AmfType getType();


	public abstract int getSize();


	public final void writeType(ByteArrayOutputStream outputStream)
			throws IOException
	{
		// Only the marker byte is written here, so callers must call writeType before write to get
		// a tagged value.
		outputStream.write(getType().mark);
	}


	public abstract void read(InputStream inputStream) throws IOException;


	public abstract void write(ByteArrayOutputStream outputStream)
			throws IOException;
}
