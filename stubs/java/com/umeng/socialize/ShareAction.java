// Stand-in for the Umeng share SDK (not served by any registry): a share starts, and fails as the platform's
// client is not installed (see UMShareAPI); nothing is sent.
package com.umeng.socialize;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Context context;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Context context) { this.context = context; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction withMedia(UMWeb media) { this.media = media; return this; }

    public ShareAction setCallback(UMShareListener listener) { this.listener = listener; return this; }

    public void share() {
        if (listener == null) return;
        listener.onStart(platform);
        if (!UMShareAPI.get(context).isInstall(context, platform))
            listener.onError(platform, new IllegalStateException(platform + " is not installed: " + media.getUrl()));
        else listener.onResult(platform);
    }
}
