/*
 * Declares five main-screen operations: ad query, user info fetch, header image upload, user info
 * update and app update check. Each is void and takes an Event whose Bundle supplies inputs and
 * whose Response2 slot receives the result. All five carry the same @RequestAction status and
 * prompt plus a NETWORK @ValidateFilter.
 */
package mail139.launcher.model.biz;

import android.os.Bundle;

import event.base.Event;

import mail139.launcher.model.base.RequestAction;
import mail139.launcher.model.base.Type;
import mail139.launcher.model.base.ValidateFilter;
import mail139.launcher.net.banner.Response2;

public interface MainBiz {
    /**
     * MainModel.deliver maps requestId 0 to this method and 1 to 4 to the following ones in order.
     * A method added here is unreachable through deliver until it gets its own case there.
     */
    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void queryAdInfo(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void getUserInfo(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void updateUserHeader(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void updateUserInfo(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void checkAppUpdate(Event<Bundle, Response2> event);
}
