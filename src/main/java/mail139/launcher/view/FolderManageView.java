package mail139.launcher.view;

import java.util.List;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.presenter.FolderPresenter;

/**
 * Callbacks for FolderPresenter. A reload reports onReloadStarted, then showReloadedFolders or
 * showLoadError, which takes the result code followed by the message. FolderPresenter does not
 * call updateFolder.
 */
public interface FolderManageView extends BaseViewer<FolderPresenter> {

    void showFolderList(List<FolderInfo> list);

    AccountInfo getAccountInfo();

    void showLoadError(String code,String message);

    void updateFolder(String newName,String passid);

    void onReloadStarted();

    void showReloadedFolders(List<FolderInfo> list);
}
