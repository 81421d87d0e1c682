package mail139.launcher.view;

import android.os.Bundle;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.presenter.MainPresenter2;

/**
 * Main screen contract for MainPresenter2. openWebPage opens a request's URL in a web screen;
 * startRequest starts a request's Intent.
 */
public interface MainView extends BaseViewer<MainPresenter2> {

    void showAccount(AccountInfo account);

    void startRequest(Bundle request);

    void showPromptDialog(String title,String message);

    void startRequest(Bundle request,int requestId);

    AccountInfo getAccountInfo();

    void openWebPage(Bundle request);
    void logout();

    void showUser(UserInfo user);
}
