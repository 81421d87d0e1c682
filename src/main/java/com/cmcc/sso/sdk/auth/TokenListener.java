package com.cmcc.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Receives the result of an SDK call: resultCode (102000 or 103000 on success), resultString and the
 * call's own fields (token, passid, simId, state, ...).
 */
public interface TokenListener {

    void onGetTokenComplete(JSONObject jsonobj);
}
