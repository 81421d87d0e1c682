/*
 * Declares the login operations a model implements: account and verification-code login, the
 * verification picture, SMS code and dispatcher requests, the umc-named logins, and saving and
 * reading local account data. Every member but the last is void and takes an Event whose Bundle
 * supplies inputs, so callers read the outcome from the event's Response2 slot. Each remote-call
 * method carries the same @RequestAction status and prompt and a NETWORK @ValidateFilter. The
 * account-info, save and local-account methods carry neither annotation.
 */
package mail139.launcher.model.biz;

import android.os.Bundle;

import event.base.Event;

import mail139.launcher.model.base.RequestAction;
import mail139.launcher.model.base.Type;
import mail139.launcher.model.base.ValidateFilter;
import mail139.launcher.net.banner.Response2;

public interface LoginBiz {
    /**
     * Has no network annotations, unlike the calls below it, and shares its name with the
     * parameterless byte[] overload at the end.
     */
    void getAccountInfo(Event<Bundle, Response2> event);

    /**
     * The status and prompt values are identical on every annotated method here, so changing them
     * means editing each one.
     */
    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void accountLogin(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void getVerifyCodePicture(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void checkVerifyCodePicture(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void verifycodeAccountLogin(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void umcAuthLogin(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void umcToMail139LoginNew(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void umcToMail139Login(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void getSmsCode(Event<Bundle, Response2> event);

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void getDispatcherUrl(Event<Bundle, Response2> event);

    void saveLoginAccountInfo(Event<Bundle, Response2> event);

    void saveLocalLoginAccount(Event<Bundle, Response2> event);

    void getLocalLoginAccount(Event<Bundle, Response2> event);

    /**
     * The only member that returns its result directly instead of through an event. Java tells it
     * apart from getAccountInfo(Event) by its empty parameter list.
     */
    byte[] getAccountInfo();
}
