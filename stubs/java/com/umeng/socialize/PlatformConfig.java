// Stand-in for the Umeng share SDK (not served by any registry): keeps the platform keys it is given.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {
    static final Map<SHARE_MEDIA, String> keys = new HashMap<>();

    public static void setWeixin(String id, String secret) {
        keys.put(SHARE_MEDIA.WEIXIN, id);
        keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, id);
    }

    public static void setQQZone(String id, String key) {
        keys.put(SHARE_MEDIA.QQ, id);
        keys.put(SHARE_MEDIA.QZONE, id);
    }
}
