package mail139.launcher.model;

import android.content.Context;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.presenter.FolderListPresenter;
import mail139.launcher.presenter.FolderPresenter;
import mail139.launcher.view.FolderManageView;
import mail139.launcher.view.FolderView;

import static org.junit.Assert.assertEquals;

/** The folder model's jobs: from the server into the local store, from the store, and the user's order saved. */
public class FolderModelTest extends ModelChain {
    private final List<List<FolderInfo>> lists = new ArrayList<>();

    private List<FolderInfo> awaitList(int count) throws Exception {
        await(() -> lists.size() >= count);
        return lists.get(count - 1);
    }

    private static String names(List<FolderInfo> list) {
        StringBuilder names = new StringBuilder();
        for (FolderInfo f : list) names.append(names.length() > 0 ? "," : "").append(f.getName());
        return names.toString();
    }

    private final FolderManageView sideMenu = new FolderManageView() {
        public void showFolderList(List<FolderInfo> list) { lists.add(list); }
        public AccountInfo getAccountInfo() { return account; }
        public void createFolder(String code, String message) { throw new AssertionError(message); }
        public void updateFolder(String name, String passid) { }
        public void loadFolders() { }
        public void saveFolders(List<FolderInfo> list) { lists.add(list); }
        public Context getContext() { return activity; }
        public void setPresenter(FolderPresenter presenter) { }
    };

    @Test
    public void foldersComeFromTheServerAndKeepTheOrderAndVisibilityTheUserSaves() throws Exception {
        FolderPresenter presenter = new FolderPresenter(sideMenu);
        presenter.reloadFolders(account);
        List<FolderInfo> shown = awaitList(1);
        assertEquals("收件箱,已发送,草稿箱,已删除,北京移动,星标邮件,待办任务", names(shown));
        assertEquals(3, shown.get(5).getTotalCount());
        assertEquals(2, shown.get(6).getUnreadCount());

        presenter.loadFolders(account);
        assertEquals(names(shown), names(awaitList(2)));

        // the folder manager: deleted first, stars hidden
        final List<String> refreshed = new ArrayList<>();
        FolderListPresenter manager = new FolderListPresenter(new FolderView() {
            public void showFolders(List<FolderInfo> list) { lists.add(list); }
            public AccountInfo getAccountInfo() { return account; }
            public void addFolder(String code, String message) { throw new AssertionError(message); }
            public void renameFolder(String code, String message) { throw new AssertionError(message); }
            public void refresh() { refreshed.add("refresh"); }
            public Context getContext() { return activity; }
            public void setPresenter(FolderListPresenter presenter) { }
        });
        manager.loadFolders(account);
        ArrayList<FolderInfo> all = new ArrayList<>(awaitList(3));
        FolderInfo deleted = all.remove(3);
        all.add(0, deleted);
        for (FolderInfo f : all) if ("星标邮件".equals(f.getName())) f.setShow(false);
        manager.saveFolders(all);
        await(() -> !refreshed.isEmpty());

        presenter.loadFolders(account);
        assertEquals("已删除,收件箱,已发送,草稿箱,北京移动,待办任务", names(awaitList(4)));
        presenter.reloadFolders(account);
        assertEquals("已删除,收件箱,已发送,草稿箱,北京移动,待办任务", names(awaitList(5)));
    }
}
