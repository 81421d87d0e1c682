package mail139.launcher.view;

import java.util.List;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.presenter.FolderListPresenter;

/**
 * Callbacks that FolderListPresenter drives. The view itself supplies the current AccountInfo
 * through getAccountInfo. The error callbacks take the result code followed by the message.
 */
public interface FolderView extends BaseViewer<FolderListPresenter> {

    void showFolders(List<FolderInfo> list);

    AccountInfo getAccountInfo();

    void showLoadError(String code,String message);
    void showSaveError(String code,String message);

    void onFoldersSaved();
}
