package mail139.launcher.view;

import java.util.List;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.presenter.FolderListPresenter;

/**
 * Callbacks that FolderListPresenter drives. The view itself supplies the current AccountInfo
 * through getAccountInfo.
 */
public interface FolderView extends BaseViewer<FolderListPresenter> {

    void showFolders(List<FolderInfo> list);

    AccountInfo getAccountInfo();

    void addFolder(String name,String account);
    void renameFolder(String newName,String account);

    void refresh();
}
