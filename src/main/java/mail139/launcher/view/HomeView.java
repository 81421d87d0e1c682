/*
 * View contract bound to UserInfoPresenter through BaseViewer; it adds no methods of its own.
 */
package mail139.launcher.view;

import mail139.launcher.presenter.UserInfoPresenter;

public interface HomeView  extends BaseViewer<UserInfoPresenter> {


}
