/*
 * Gson target of the analysis answer; data.content holds the text the server gives back.
 */
package com.evledex.scanlib.net.request.response.body;

public class AnalyseQRCodeResponse {
	public String code;
	public String summary;
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String content;

		public String getContent() {
			return content;
		}
	}
}
