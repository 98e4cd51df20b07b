/*
 * Reuses AmfString's payload handling and overrides only the reported type and the text form, so
 * only its type marker differs from a plain string.
 */
package amf;

import app.util2.StringMathUtils;

public final class AmfXmlDocument extends AmfString
{
	public AmfXmlDocument(String value)
	{
		super(value);
	}


	@Override
	public AmfType getType() {
		return AmfType.XML_DOCUMENT;
	}


	@Override
	public String toString() {
        return StringMathUtils.concatTwo("AmfXmlDocument value: ", (String) this.value);
	}
}
