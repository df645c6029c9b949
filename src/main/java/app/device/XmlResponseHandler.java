/*
 * Declares callbacks receiving an XmlPullParser for a response, or one text value.
 */
package app.device;

import org.xmlpull.v1.XmlPullParser;

public interface XmlResponseHandler {

	void parseResponse(final XmlPullParser parser);

	void handleText(final String value);


}
