/*
 * Holds an AMF0 object's named values in insertion order and moves them to and from a stream. read
 * and write go through readProperties and writeProperties, which AmfEcmaArray also calls after its
 * count; each value is read with AppUtils2.readAmfValue and written as its marker and then its
 * body.
 */
package amf;

import app.json.AppUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An AMF0 object: named values in order, each name a two-byte-length string, ended by an empty
 * name and the object-end marker (00 00 09).
 */
public class AmfObject extends AmfValue
{
	/**
	 * Keeps wire order for write; a name repeated on read keeps its first position but takes the
	 * later value.
	 */
	public final Map<String, AmfValue> properties = new LinkedHashMap<>();


	public AmfObject()
	{
	}


	public AmfValue getProperty(String key) {
		return properties.get(key);
	}


	public void setProperty(String key, AmfValue value) {
		properties.put(key, value);
	}


	@Override
	public AmfType getType() {
		return AmfType.OBJECT;
	}


	@Override
	public int getSize() {
		// Starts with the three end bytes, a zero-length name and the end marker; each entry adds
		// its name (2 plus its UTF-8 bytes), one byte for the value's marker and the value body.
		int size = 3;
		for (Map.Entry<String, AmfValue> entry : properties.entrySet()) {
			size += new AmfString(entry.getKey()).getSize() + 1 + entry.getValue().getSize();
		}
		return size;
	}


	/** Reads name and value pairs up to the end marker. */
	protected void readProperties(InputStream inputStream) throws IOException
	{
		while (true) {
			AmfString key = new AmfString();
			key.read(inputStream);
			if (((String) key.value).isEmpty()) {
				int marker = inputStream.read();
				// A stream that ends right after the empty name is accepted as a finished object.
				if (marker == AmfType.OBJECT_END.mark || marker < 0) {
					return;
				}
				throw new IOException("AMF object without its end marker");
			}
			properties.put((String) key.value, AppUtils2.readAmfValue(inputStream));
		}
	}


	protected void writeProperties(ByteArrayOutputStream outputStream) throws IOException
	{
		for (Map.Entry<String, AmfValue> entry : properties.entrySet()) {
			new AmfString(entry.getKey()).write(outputStream);
			entry.getValue().writeType(outputStream);
			entry.getValue().write(outputStream);
		}
		outputStream.write(0);
		outputStream.write(0);
		outputStream.write(AmfType.OBJECT_END.mark);
	}


	@Override
	public void read(InputStream inputStream) throws IOException
	{
		readProperties(inputStream);
	}


	@Override
	public void write(ByteArrayOutputStream outputStream) throws IOException
	{
		writeProperties(outputStream);
	}


	@Override
	public String toString() {
		return "AmfObject properties: " + properties;
	}
}
