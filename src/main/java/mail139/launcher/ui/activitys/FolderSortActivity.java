package mail139.launcher.ui.activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.presenter.FolderListPresenter;
import mail139.launcher.ui.adapters.SortAdapter;
import mail139.launcher.view.FolderView;

/**
 * Manage folders (from the side menu, for result 1113): each folder with a switch that shows or hides it in the
 * side menu; a long press picks a folder up and it goes where the finger is lifted, among folders of its type;
 * "commit" saves the list in its order and ends with RESULT_OK so that the side menu reloads.
 */
public class FolderSortActivity extends BaseActivity implements FolderView {
    private FolderListPresenter presenter;
    private SortAdapter adapter;
    private int dragFrom = ListView.INVALID_POSITION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.web_back_arrow);
        bar.setTitle("");
        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.folder_manage);
        adapter = new SortAdapter(this, new ArrayList<FolderInfo>());
        final ListView list = (ListView) findViewById(R.id.lv_folder);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragFrom = position;
                return true;
            }
        });
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int to = list.pointToPosition((int) event.getX(), (int) event.getY());
                // a folder lands only among folders of its own type: the menu lists them by type first (FolderModel)
                if (event.getAction() == MotionEvent.ACTION_UP && dragFrom != ListView.INVALID_POSITION && to != ListView.INVALID_POSITION
                        && adapter.getFolder(to).getType() == adapter.getFolder(dragFrom).getType()) {
                    FolderInfo folder = adapter.getFolder(dragFrom);
                    adapter.removeFolder(dragFrom);
                    adapter.addFolder(folder, to);
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    dragFrom = ListView.INVALID_POSITION;
                }
                return false;
            }
        });
        new FolderListPresenter(this);
        presenter.subscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.commit) {
            presenter.saveFolders(new ArrayList<>(adapter.getFolders()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showFolders(List<FolderInfo> list) {
        adapter.setFolders(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public AccountInfo getAccountInfo() {
        return getIntent().getParcelableExtra("request_key_account_info");
    }

    /** The folders could not be loaded. */
    @Override
    public void showLoadError(String code, String message) {
        showMessage(getString(R.string.folder_load_failed));
    }

    /** The folders could not be saved. */
    @Override
    public void showSaveError(String code, String message) {
        showMessage(getString(R.string.folder_save_failed));
    }

    @Override
    public void onFoldersSaved() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setPresenter(FolderListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public android.content.Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_folder_sort;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.commit_menu;
    }
}
