/*
 * Handles the reply to an unbind request from HttpApi.createUnbindTask. Errors and replies that
 * are not an UnbindResponse are only logged, so no stored state changes. On an "S_OK" code the uid
 * is passed to UidManager.updateUids as a one-element array together with the value 1.
 */
package cn.evledex.pns.http;

import cn.evledex.net.http.request.ResponseListener;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.UidManager;
import cn.evledex.pns.device.response.UnbindResponse;

/**
 * 解绑回调类
 *
 */
public class UnbindCallback implements ResponseListener {
	final HttpApi owner;
	/**
	 * Set by HttpApi to the uid that was sent, and passed on unchanged when the unbind succeeds.
	 */
	private String uid;
	
	public UnbindCallback(HttpApi owner, String uid) {
		this.owner = owner;
		this.uid = uid;
	}

	@Override
	public void onError(final int resultCode, final String summary) {
		PNSLoger.e("PNSHttpApi", "unbind,Http error code:" + resultCode + "Summary:" + summary);
	}

	@Override
	public void onSuccess(Object validEntity) {
		if ((null == validEntity) || !((validEntity instanceof UnbindResponse))) {
			PNSLoger.d("PNSHttpApi", "bind uid is fail,error resp ");
			return;
		}
		UnbindResponse result = (UnbindResponse)validEntity;
		if (((UnbindResponse)validEntity).code.equals("S_OK")) {
			PNSLoger.d("PNSHttpApi", "unbindu: success:");
			String[] uids = new String[1];
			uids[0] = uid;
			UidManager.updateUids(owner.context, uids, 1);
		} else {
			PNSLoger.d("PNSHttpApi", "bind uid is fail," + result.toString());
		}
	}
}
