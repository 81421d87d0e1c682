/*
 * Gson target of the URL check answer; each results item carries a level, named as in DangerLevel.
 */
package com.evledex.scanlib.net.request.response.body;

import java.util.List;

public class CheckUrlResponse {
	public String code;
	public String summary;
	private List<UrlSecurityItem> results;

	public List<UrlSecurityItem> getResults() {
		return results;
	}

	public static class UrlSecurityItem {
		private String level;

		public String getLevel() {
			return level;
		}
	}
}
