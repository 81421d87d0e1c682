/*
 * Shows the account's folder list in a side panel and opens related screens. initView colours the
 * header from the account's skin, adds a footer with download, greeting-card and finance entries,
 * subscribes the FolderPresenter given through setPresenter and asks it for folders. The presenter
 * answers through the FolderManageView callbacks, which replace the FolderAdapter's data and clear
 * mLoading. Folder taps are posted on the default EventBus, while footer and manage taps wrap an
 * Intent in a Bundle and pass it to letsGo.
 */
package mail139.launcher.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.evledex.downloaderutils.ui.DownloadManagerActivity;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.presenter.FolderPresenter;
import mail139.launcher.ui.activitys.FinanceActivity;
import mail139.launcher.ui.activitys.FolderSortActivity;
import mail139.launcher.ui.activitys.GreetingCardActivity;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.ui.adapters.FolderAdapter;
import mail139.launcher.utils.EventTracker;
import mail139.launcher.utils.SkinManager;
import mail139.launcher.view.FolderManageView;

import org.jetbrains.annotations.NotNull;
import org.greenrobot.eventbus.EventBus;

public class SideFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, FolderManageView {

    /**
     * Set through setPresenter. initView, reloadFolders, onActivityResult and onDestroyView all
     * call it, so it must be set before the view is built.
     */
    private FolderPresenter mPresenter;

    @BindView(R.id.top_space)
    protected View mSpaceView;
    @BindView(R.id.lv_folder)
    protected ListView mFolderListView;
    @BindView(R.id.rlyt_manage)
    protected ViewGroup mFolderMore;
    @BindView(R.id.text_manage)
    protected TextView mTvMore;

    /**
     * These three footer rows are looked up in the footer layout inflated in initView, not set by
     * the view binding, and each one gets this fragment as its click listener.
     */
    protected ViewGroup mDownloadLayout;
    protected ViewGroup mCardLayout;
    protected ViewGroup mFinanceLayout;

    private FolderAdapter mFolderAdapter;

    /**
     * True from the onReloadStarted() callback until showFolderList, showReloadedFolders or
     * showLoadError runs. While it is set, reloadFolders sends no request. It is volatile so a
     * write on one thread is seen by checks on another.
     */
    private volatile boolean mLoading = false;
    /**
     * Read from the arguments in onCreate. It is used for the skin lookup, the tracking user
     * number, the extras of opened screens and both presenter load calls.
     */
    private AccountInfo mAccountInfo;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must carry the account under this key, because initView reads its skin
        // straight away.
        mAccountInfo = args.getParcelable("request_key_account_info");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_side;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initView(@NotNull View rootView) {
        // Looks up the colour set for the account's skin. When none is found, the bundle is null,
        // the layout's default colours stay and the adapter receives null.
        Bundle bundle = SkinManager.FolderColors.skins.get(mAccountInfo.getSkin());

        if (bundle != null) {
            mSpaceView.setBackgroundColor(bundle.getInt("actionbar_bg_color"));
            mTvMore.setTextColor(bundle.getInt("folder_summary_text_color"));
        }

        // Inflated with no parent, so the footer root's layout attributes are not resolved against
        // a container. It is added before setAdapter, which ListView on older platform versions
        // requires for footers.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.side_folder_footer, null);
        mDownloadLayout = (ViewGroup) view.findViewById(R.id.rlyt_download);
        mCardLayout = (ViewGroup) view.findViewById(R.id.rlyt_card);
        mFinanceLayout = (ViewGroup) view.findViewById(R.id.rlyt_finance);
        mFolderListView.addFooterView(view);

        // The adapter starts with an empty list and gets folders only from the presenter callbacks
        // below.
        mFolderAdapter = new FolderAdapter(
                this,
                bundle,
                new ArrayList<FolderInfo>());
        mFolderListView.setAdapter(mFolderAdapter);
        mFolderListView.setOnItemClickListener(this);
        mFolderListView.setItemsCanFocus(true);
        mFolderMore.setOnClickListener(this);
        mDownloadLayout.setOnClickListener(this);
        mCardLayout.setOnClickListener(this);
        mFinanceLayout.setOnClickListener(this);


        // Cleared before the first request so that a flag left set on this instance by an earlier
        // view cannot block it. The presenter is subscribed before reloadFolders asks it for data.
        mLoading = false;
        mPresenter.subscribe();
        reloadFolders();
    }


    @Override
    public void setPresenter(@NotNull FolderPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlyt_manage:
                openFolderSort();
                break;
            case R.id.rlyt_download:
                // Reports the download tap with the account's user number, then opens the screen.
                EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_DOWNLOAD, mAccountInfo.getUserNumber());
                openDownloadManager();
                break;
            case R.id.rlyt_finance:
                openFinance();
                break;
            case R.id.rlyt_card:
                openGreetingCard();
                break;
            default:
                break;
        }
    }

    /**
     * Each opener builds an explicit Intent, puts it in a Bundle under "intent_intent" and passes
     * the Bundle to letsGo. Only openFolderSort also adds the for-result flag and a request code.
     */
    private void openDownloadManager() {
        Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    private void openFinance() {
        Intent intent = new Intent(getActivity(), FinanceActivity.class);
        intent.putExtra("Title", getString(R.string.title_finance));
        intent.putExtra("Url", "https://finance.portal.example/#/index");
        intent.putExtra("HideTitleBar", false);
        intent.putExtra("UseWebTitle", true);
        // The cast to Parcelable selects the parcelable putExtra overload, and the account goes
        // out under the same key this fragment reads from its own arguments.
        intent.putExtra("request_key_account_info", (Parcelable) mAccountInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    private void openGreetingCard() {
        Intent intent = new Intent(getActivity(), GreetingCardActivity.class);
        intent.putExtra("Title", getString(R.string.title_card));
        intent.putExtra("Url", "http://cards.portal.example/wap/1702/5008/index.htm");
        intent.putExtra("HideTitleBar", false);
        intent.putExtra("request_key_account_info", (Parcelable) mAccountInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    /**
     * Asks for a result with request code REQUEST_FOLDER_SORT, which onActivityResult matches in
     * order to reload the folders.
     */
    private void openFolderSort() {
        Intent intent = new Intent(getActivity(), FolderSortActivity.class);
        intent.putExtra("request_key_account_info", (Parcelable) mAccountInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        bundle.putBoolean("intent_for_result", true);
        bundle.putInt("intent_request_code", MainActivity.REQUEST_FOLDER_SORT);
        letsGo(bundle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row as checked, then forwards the folder's URL over the default
        // EventBus.
        mFolderListView.setItemChecked(position, true);
        FolderInfo folderInfo = mFolderAdapter.getFolder(position);
        // A folder with fid 9 is sent as WHAT_GO_WEB, with the URL wrapped in a Bundle under
        // "request_key_url". Any other folder is sent as WHAT_LOAD_MAIL, with the bare URL string
        // as obj. For example, fid 1 yields a WHAT_LOAD_MAIL message whose obj is that folder's
        // URL.
        if (folderInfo.getFid() != 9) {
            EventBusMessage message = new EventBusMessage(MainActivity.WHAT_LOAD_MAIL);
            message.setObj(folderInfo.getUrl());
            EventBus.getDefault().post(message);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("request_key_url", folderInfo.getUrl());
            EventBusMessage message = new EventBusMessage(MainActivity.WHAT_GO_WEB);
            message.setObj(bundle);
            EventBus.getDefault().post(message);
        }
    }

    /**
     * Skipped while mLoading is set, so a second call sends nothing until the presenter answers.
     * Only onReloadStarted sets the flag, so calls made before that callback still reach the
     * presenter.
     */
    public void reloadFolders() {
        if (!mLoading) {
            mPresenter.reloadFolders(mAccountInfo);
        }
    }

    @Override
    public void updateFolder(String message, String url) {
        showMessage(url);
    }

    @Override
    public void onReloadStarted() {
        // Each result or error callback below clears this flag again, which lets the next
        // reloadFolders call through.
        mLoading = true;
    }

    @Override
    public void showFolderList(List<FolderInfo> folders) {
        mLoading = false;
        // Replaces the adapter's folders and then notifies it so the ListView rebinds its rows.
        // showReloadedFolders does the same.
        mFolderAdapter.setFolders(folders);
        mFolderAdapter.notifyDataSetChanged();
    }

    @Override
    public void showReloadedFolders(List<FolderInfo> folders) {
        mLoading = false;
        mFolderAdapter.setFolders(folders);
        mFolderAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadError(String code, String message) {
        // Only clears the flag. The list keeps whatever folders it showed before.
        mLoading = false;
    }

    @Override
    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads through the presenter directly, skipping the mLoading check in reloadFolders. Any
        // other request code or result goes to the base class.
        if (requestCode == MainActivity.REQUEST_FOLDER_SORT && resultCode == Activity.RESULT_OK) {
            mPresenter.loadFolders(mAccountInfo);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes the presenter that initView subscribed, before the base class handles view
        // destruction.
        mPresenter.unsubscribe();
        super.onDestroyView();
    }
}
