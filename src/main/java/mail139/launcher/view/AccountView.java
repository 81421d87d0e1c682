/*
 * View contract for LoginPresenter2 that shows a given AccountInfo and refreshes the displayed
 * account.
 */
package mail139.launcher.view;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.presenter.LoginPresenter2;

public interface AccountView extends BaseViewer<LoginPresenter2> {

    void showAccount(AccountInfo account);

    void refreshAccount();
}
