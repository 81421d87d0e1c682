/*
 * Drives FolderPresenter against a FolderManageView test double that appends every shown list to
 * lists, in call order. reloadFolders fetches the folders from the server into the local store,
 * and loadFolders reads that store. In between, FolderSortActivity is used with real touch events
 * to move one folder, try an illegal move and hide one folder, and the result is committed. After
 * the commit, both a load and a reload must show the saved order and leave out the hidden folder.
 * The account, activity, app and await used here come from ModelChain.
 */
package mail139.launcher.model;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.presenter.FolderPresenter;
import mail139.launcher.ui.activitys.FolderSortActivity;
import mail139.launcher.ui.adapters.SortAdapter;
import mail139.launcher.view.FolderManageView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The folder model's jobs: from the server into the local store, from the store, and the order the user saves on the folder screen. */
public class FolderModelTest extends ModelChain {
    /**
     * Every list the double is shown, in arrival order; awaitList(n) waits for the nth of them.
     */
    private final List<List<FolderInfo>> lists = new ArrayList<>();

    /**
     * count is 1-based: awaitList(3) waits until three lists have arrived and returns
     * lists.get(2).
     */
    private List<FolderInfo> awaitList(int count) throws Exception {
        await(() -> lists.size() >= count);
        return lists.get(count - 1);
    }

    private static String names(List<FolderInfo> list) {
        StringBuilder names = new StringBuilder();
        // Joins names with a bare comma, for example "a,b,c"; the assertions compare against this
        // exact form.
        for (FolderInfo f : list) names.append(names.length() > 0 ? "," : "").append(f.getName());
        return names.toString();
    }

    /** A long press on the row of one folder of the list, lifted on the row of another; both rows in view. */
    private static void drag(ListView list, int from, int to) {
        // Child indexes are list positions minus the first visible position, so both rows must be
        // on screen. Touches land 5 px below each row's top at x 10.
        long now = SystemClock.uptimeMillis();
        int first = list.getFirstVisiblePosition();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, list.getChildAt(from - first).getTop() + 5, 0));
        // Holding the press for one second of looper time lets it become a long press before the
        // lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, list.getChildAt(to - first).getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final FolderManageView sideMenu = new FolderManageView() {
        public void showFolderList(List<FolderInfo> list) { lists.add(list); }
        public AccountInfo getAccountInfo() { return account; }
        // Any load error fails the test at once with the server's message.
        public void showLoadError(String code, String message) { throw new AssertionError(message); }
        public void updateFolder(String name, String passid) { }
        public void onReloadStarted() { }
        public void showReloadedFolders(List<FolderInfo> list) { lists.add(list); }
        public Context getContext() { return activity; }
        public void setPresenter(FolderPresenter presenter) { }
    };

    @Test
    public void foldersComeFromTheServerAndKeepTheOrderAndVisibilityTheUserSaves() throws Exception {
        FolderPresenter presenter = new FolderPresenter(sideMenu);
        presenter.reloadFolders(account);
        List<FolderInfo> shown = awaitList(1);
        // The seven folders in server order; the checks below pick the sixth folder's total count
        // and the seventh's unread count.
        assertEquals("收件箱,已发送,草稿箱,已删除,北京移动,星标邮件,待办任务", names(shown));
        assertEquals(3, shown.get(5).getTotalCount());
        assertEquals(2, shown.get(6).getUnreadCount());

        presenter.loadFolders(account);
        // Reading from the local store gives the same names that the reload just stored.
        assertEquals(names(shown), names(awaitList(2)));

        // the folder manager: deleted dragged to the top, stars hidden, committed
        FolderSortActivity screen = Robolectric.buildActivity(FolderSortActivity.class, new Intent(app, FolderSortActivity.class)
                .putExtra("request_key_account_info", (Parcelable) account)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_folder);
        await(() -> list.getChildCount() > 7);
        // Moves the folder at position 3 to the top; the final lists show it leading.
        drag(list, 3, 0);
        // a custom folder lands only among custom folders: dropped on the system folder above it, it stays where it was
        SortAdapter adapter = (SortAdapter) list.getAdapter();
        int custom = 0;
        while (adapter.getFolder(custom).getType() != 3) custom++;
        String order = names(adapter.getFolders());
        // Scrolling so that the row above it is first puts both rows of the drag in view.
        list.setSelection(custom - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, custom, custom - 1);
        assertEquals(order, names(adapter.getFolders()));
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Back at the top, toggles the switch in the eighth visible row, which hides that folder
        // in the saved result.
        list.getChildAt(7).findViewById(R.id.sb_ios).performClick();
        shadowOf(screen).clickMenuItem(R.id.commit);
        await(screen::isFinishing);

        presenter.loadFolders(account);
        // Both reading the store and reloading from the server keep the saved order and the hidden
        // folder out, so a reload does not undo the user's choice.
        assertEquals("已删除,收件箱,已发送,草稿箱,北京移动,待办任务", names(awaitList(3)));
        presenter.reloadFolders(account);
        assertEquals("已删除,收件箱,已发送,草稿箱,北京移动,待办任务", names(awaitList(4)));
    }
}
