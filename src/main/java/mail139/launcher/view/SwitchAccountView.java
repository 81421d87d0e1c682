package mail139.launcher.view;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.presenter.UmcLoginPresenter;

/**
 * SMS login callbacks from UmcLoginPresenter. The error and sent callbacks take the result code
 * followed by its message; showLoginError takes a title followed by the message.
 */
public interface SwitchAccountView extends BaseViewer<UmcLoginPresenter> {
    void showLoggedIn(AccountInfo accountInfo);
    void showSmsLoginError(String code,String message);
    void showSmsCodeError(String code,String message);
    void onSmsCodeSent(String code,String message);
    void showLoginError(String title,String message);
}
