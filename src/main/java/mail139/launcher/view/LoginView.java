package mail139.launcher.view;

import android.graphics.Bitmap;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.SimpleAccountInfo;
import mail139.launcher.presenter.LoginPresenter;

/**
 * Callbacks that LoginPresenter drives during sign-in: the picture captcha and its check, prompts,
 * and the login's outcome. showLoginFailure takes the error code followed by its message.
 */
public interface LoginView extends BaseViewer<LoginPresenter> {
    void showVerifyPicture(Bitmap picture,String agentId,String verifyChars);
    void showVerifySuccess(String verifyToken);
    void showPromptDialog(String title,String message);
    void showLoggedIn(AccountInfo account);
    void showSimpleAccount(SimpleAccountInfo simpleAccountInfo);
    void showVerifyPictureFailed();
    void showLoginFailure(String code,String message);
    void showVerifyFailed();
}
