package mail139.launcher.view;

import android.graphics.Bitmap;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.SimpleAccountInfo;
import mail139.launcher.presenter.LoginPresenter;

/**
 * Callbacks that LoginPresenter drives during sign-in. fillAccount and saveAccount both take the
 * account string followed by its password.
 */
public interface LoginView extends BaseViewer<LoginPresenter> {
    void showAvatar(Bitmap bitmap,String account,String userNumber);
    void showMessage(String message);
    void fillAccount(String accountInfo,String password);
    void showAccountInfo(AccountInfo account);
    void showSimpleAccount(SimpleAccountInfo simpleAccountInfo);
    void showProgress();
    void saveAccount(String accountInfo,String password);
    void navigateToHome();
}
