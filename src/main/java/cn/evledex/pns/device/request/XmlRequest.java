package cn.evledex.pns.device.request;

import java.io.IOException;

/**
 * xml格式的网络请求参数封装
 */
public interface XmlRequest {
	/**
	 * 根据请求参数构建xml字符串
	 */
	String buildXml() throws IOException;
}
