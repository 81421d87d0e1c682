package mail139.launcher.view;

import android.net.Uri;

import mail139.launcher.bean.UserInfo;
import mail139.launcher.presenter.UserInfoPresenter2;

/**
 * Profile callbacks from UserInfoPresenter2. showUserError reports a failure together with its
 * user number.
 */
public interface UserProfileView extends BaseViewer<UserInfoPresenter2> {

    void showNickname(String nickName,String userNumber);

    void setAvatar(String filename,Uri downloadUri);

    void showUserInfo(UserInfo userInfo);

    void showUserError(String userNumber,String errorMsg);

}
