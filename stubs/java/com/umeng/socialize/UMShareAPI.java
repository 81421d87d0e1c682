// Stand-in for the Umeng share SDK (not served by any registry). No platform client (WeChat, QQ) can be on this
// machine, so every platform counts as not installed; activity results have nothing to resume.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI api = new UMShareAPI();

    public static UMShareAPI get(Context context) { return api; }

    public boolean isInstall(Context context, SHARE_MEDIA platform) { return false; }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
