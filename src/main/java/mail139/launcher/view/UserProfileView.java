package mail139.launcher.view;

import android.net.Uri;

import mail139.launcher.bean.UserInfo;
import mail139.launcher.presenter.UserInfoPresenter2;

/**
 * Profile callbacks from UserInfoPresenter2. showUpdateError reports a failed profile update with
 * its result code and message; showPromptDialog shows a title and a message.
 */
public interface UserProfileView extends BaseViewer<UserInfoPresenter2> {

    void showUpdateError(String code,String message);

    void setAvatar(String headerUrl,Uri localUri);

    void showUserInfo(UserInfo userInfo);

    void showPromptDialog(String title,String message);

}
