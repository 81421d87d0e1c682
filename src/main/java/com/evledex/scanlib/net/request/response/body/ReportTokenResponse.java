/*
 * Gson target of the token report answer, which has only code and summary.
 */
package com.evledex.scanlib.net.request.response.body;

public class ReportTokenResponse {
	public String code;
	public String summary;
}
