package mail139.launcher.view;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.presenter.UmcLoginPresenter;

/**
 * Switching callbacks from UmcLoginPresenter. In each two-string method, the target or account
 * string comes first.
 */
public interface SwitchAccountView extends BaseViewer<UmcLoginPresenter> {
    void showLoggedIn(AccountInfo accountInfo);
    void onSwitchSuccess(String target,String oldUin);
    void showConfirm(String target,String old);
    void showDialog(String account,String content);
    void showLoginError(String account,String error);
}
