/*
 * Reads an unbind reply the same way as the bind parser, but with the named XmlPullParser
 * constants. The text of a resultCode element goes into code and that of a message element into
 * summary, matched without regard to case.
 */
package cn.evledex.pns.http.response;

import android.util.Xml;

import cn.evledex.net.http.parser.data.DataParser;
import cn.evledex.net.http.response.BaseResponse;
import cn.evledex.pns.device.response.UnbindResponse;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class UnbindResponseParser implements DataParser {

	@Override
	public BaseResponse parse(final Object data) {
		return parseUnbindResult(data);
	}
	
	/**
	 * A non-String input skips parsing and returns an UnbindResponse with default fields; if
	 * parsing throws, the trace is printed and any fields read before the failure are kept.
	 */
	public UnbindResponse parseUnbindResult(Object data) {
		UnbindResponse res = new UnbindResponse();
		if (data instanceof String) {
			ByteArrayInputStream stream = new ByteArrayInputStream(((String) data).getBytes());
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(stream, "UTF-8");
				// 获得解析的类型
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("resultCode")) {
							// nextText returns the element's text and leaves the parser on its end
							// tag, so the loop goes on from there with the next event.
							res.code = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("message")) {
							res.summary = parser.nextText();
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

}
