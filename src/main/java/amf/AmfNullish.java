package amf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The AMF0 values that carry no payload: null (kind 0), undefined (kind 1) and unsupported
 * (kind 2). Only the type marker is written.
 */
public final class AmfNullish extends AmfValue
{
	public final int kind;


	public AmfNullish(int kind)
	{
		this.kind = kind;
	}


	@Override
	public AmfType getType() {
		return kind == 1 ? AmfType.UNDEFINED : kind == 2 ? AmfType.UNSUPPORTED : AmfType.NULL;
	}


	@Override
	public int getSize() {
		return 0;
	}


	@Override
	public void read(InputStream inputStream) {
	}


	@Override
	public void write(ByteArrayOutputStream outputStream) {
	}


	@Override
	public String toString() {
		return "AmfNullish " + getType();
	}
}
