package mail139.launcher.view;

import java.util.List;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.presenter.FolderPresenter;

/**
 * Callbacks for FolderPresenter. createFolder and updateFolder take a passid, while FolderView's
 * similar methods take an account string.
 */
public interface FolderManageView extends BaseViewer<FolderPresenter> {

    void showFolderList(List<FolderInfo> list);

    AccountInfo getAccountInfo();

    void createFolder(String folderName,String passid);

    void updateFolder(String newName,String passid);

    void loadFolders();

    void saveFolders(List<FolderInfo> list);
}
