/*
 * Reads a bind reply as XML with an Android pull parser and copies the text of a resultCode
 * element into code and of a message element into summary, matching tag names without regard to
 * case. A non-String input or a parse failure still returns a BindResult, keeping whatever fields
 * were set before the failure.
 */
package cn.evledex.pns.http.response;

import android.util.Xml;

import cn.evledex.net.http.parser.data.DataParser;
import cn.evledex.net.http.response.BaseResponse;
import cn.evledex.pns.device.response.BindResult;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class BindResponseParser implements DataParser {
	@Override
	public BaseResponse parse(Object data) {
		return parseBindResult(data);
	}

	/**
	 * If resultCode or message appears more than once, the last occurrence overwrites the earlier
	 * ones.
	 */
	public BindResult parseBindResult(Object data) {
		BindResult res = new BindResult();
		if ((data instanceof String)) {
			//用pull解析器解析响应字符串
			ByteArrayInputStream stream = new ByteArrayInputStream(((String)data).getBytes());
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(stream, "UTF-8");
				//遍历事件直到文档结束(1)
				for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next())
					switch (eventType) {
						default:
							break;
						case 2: //开始标签
							if (parser.getName().equalsIgnoreCase("resultCode")){
								res.code = parser.nextText();
							} else if (parser.getName().equalsIgnoreCase("message")){
								res.summary = parser.nextText();
							}
					}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return res;
	}
}
