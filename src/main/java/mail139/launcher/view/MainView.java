package mail139.launcher.view;

import android.os.Bundle;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.presenter.MainPresenter2;

/**
 * Main screen contract for MainPresenter2. saveState and restoreState carry view state through a
 * Bundle when the view is recreated.
 */
public interface MainView extends BaseViewer<MainPresenter2> {

    void showAccount(AccountInfo account);

    void restoreState(Bundle savedInstanceState);

    void showToast(String message,String filter);

    void handleResult(Bundle data,int resultCode);

    AccountInfo getAccountInfo();

    void saveState(Bundle outState);
    void finishView();

    void showUser(UserInfo user);
}
