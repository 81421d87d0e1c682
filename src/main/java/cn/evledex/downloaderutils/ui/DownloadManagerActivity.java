/*
 * Runs the download list screen: it starts the requests handed in by intent, shows the database's
 * download models in a RecyclerView, and lets the user pause, resume or delete them. Database
 * changes come in through a BaseObservable observer and are applied on the UI thread, either to
 * one row by download id or by reading the whole list again. Live progress comes instead from one
 * static notification listener that points weakly at the screen resumed last and paints only
 * visible rows. The adapter's checked flags follow the positions of mModels, so every reload
 * clears them.
 */
package cn.evledex.downloaderutils.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.evledex.downloaderutils.library.DownloaderUtils;
import cn.evledex.downloaderutils.library.IDownloadTask;
import cn.evledex.downloaderutils.library.Request;
import cn.evledex.downloaderutils.library.database.ListDatabaseImpl;
import cn.evledex.downloaderutils.library.model.DownloadModel;
import cn.evledex.downloaderutils.library.observer.BaseObservable;
import cn.evledex.downloaderutils.ui.adapter.DownloadManagerAdatper;
import cn.evledex.downloaderutils.ui.notification.DefaultFileDownloadNotificationListener;
import cn.evledex.downloaderutils.ui.utils.ViewHolder;

import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The download manager: starts the downloads handed in with the extra {@link #EXTRA_REQUEST}, lists
 * all downloads newest first as the database changes, and pauses, resumes and deletes them. A tap
 * on a row pauses or resumes it; a long press opens the edit mode with select-all.
 */
public class DownloadManagerActivity extends Activity implements DownloadManagerAdatper.OnOperationListener, View.OnClickListener {
	
	/**
	 * Key of an ArrayList of Parcelable Request objects; each one becomes a task in onCreate or
	 * onNewIntent.
	 */
	public static final String EXTRA_REQUEST = "extra_request";
	
	/**
	 * The requests started in this process, by download id, so that a resume sends their headers again.
	 */
	private static final SparseArray<Request> sRequests = new SparseArray<>();
	
	/**
	 * One listener for the downloads of the process, so that the screen resumed last follows each of them.
	 */
	private static final NotificationListener sListener = new NotificationListener();
	
	/**
	 * Passed to the adapter in onCreate, and getChecked reads the adapter's checked flags by index
	 * into it, so both must keep the same order.
	 */
	private final List<DownloadModel> mModels = new ArrayList<>();
	private ListDatabaseImpl mDatabase;
	private DownloadManagerAdatper mAdapter;
	private RecyclerView mListView;
	private TextView mEditView;
	private TextView mSelectAllView;
	private View mEmptyView;
	private View mOperationBar;
	/**
	 * True while rows show check boxes; a tap on a row then checks it instead of pausing or
	 * resuming.
	 */
	private boolean mIsEditMode;
	
	/**
	 * Each callback posts its work with runOnUiThread, since views may only be touched on the UI
	 * thread; an insert or an id change rebuilds the list, other updates patch one row.
	 */
	private final BaseObservable.Observer mObserver = new BaseObservable.Observer() {
		@Override
		public void onInsert(DownloadModel model) {
			reloadOnUiThread();
		}
		
		@Override
		public void onUpdate(DownloadModel model) {
			updateOnUiThread(model.getId(), model.toContentValues(false));
		}
		
		@Override
		public void onUpdateStatus(int id, byte status) {
			// The lone status is wrapped in ContentValues so it takes the same one-row path as a
			// full update.
			ContentValues values = new ContentValues();
			values.put(FileDownloadModel.STATUS, status);
			updateOnUiThread(id, values);
		}
		
		@Override
		public void onUpdateContentVaule(int id, ContentValues contentValues) {
			updateOnUiThread(id, contentValues);
		}
		
		@Override
		public void onUpdateId(int oldId, int newId) {
			// Rows are looked up by download id, so after an id change the whole list is read
			// again.
			reloadOnUiThread();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager_downloader_utils);
		mListView = (RecyclerView) findViewById(R.id.download_list);
		mEditView = (TextView) findViewById(R.id.download_edit);
		mSelectAllView = (TextView) findViewById(R.id.download_select_all);
		mEmptyView = findViewById(R.id.download_empty);
		mOperationBar = findViewById(R.id.download_operation_bar);
		for (int id : new int[]{R.id.download_back, R.id.download_edit, R.id.download_select_all,
				R.id.download_pause, R.id.download_resume, R.id.download_delete}) {
			findViewById(id).setOnClickListener(this);
		}
		mDatabase = new ListDatabaseImpl(this);
		mAdapter = new DownloadManagerAdatper(this, mModels, this);
		mListView.setLayoutManager(new LinearLayoutManager(this));
		mListView.setAdapter(mAdapter);
		// Registering before the first reload means a change made after the list is read still
		// reaches the screen.
		BaseObservable.getInstance().registerObserver(mObserver);
		reload();
		// the engine's start-up check pauses the downloads that a process gone before left running
		DownloaderUtils.bindService();
		// Skipped on a recreation, where the intent's requests were already started once.
		if (savedInstanceState == null) {
			startRequests(getIntent());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// the screen the user sees follows the downloads, also one gone back to
		sListener.mActivity = new WeakReference<>(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent; its requests start at once because
		// the screen already exists.
		setIntent(intent);
		startRequests(intent);
	}
	
	@Override
	protected void onDestroy() {
		// The anonymous observer holds this activity, so it is unregistered before the screen goes
		// away.
		BaseObservable.getInstance().unregisterObserver(mObserver);
		super.onDestroy();
	}
	
	private void startRequests(Intent intent) {
		// Null when the intent carries no requests, as when the screen is opened just to show the
		// list.
		ArrayList<Request> requests = intent.getParcelableArrayListExtra(EXTRA_REQUEST);
		if (requests == null) {
			return;
		}
		for (Request request : requests) {
			IDownloadTask task = DownloaderUtils.create(request.getUrl()).setPath(request.getPath(), request.isPathAsDirectory());
			sRequests.put(task.getId(), request);
			start(task, request);
		}
	}
	
	private void start(IDownloadTask task, Request request) {
		// request is null when the model's id is not in sRequests, as after the process restarted;
		// the task then starts without extra headers.
		if (request != null && request.getHeaders() != null) {
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				// A page without a cookie gives none: the header is left out.
				if (header.getValue() != null) {
					task.addHeader(header.getKey(), header.getValue());
				}
			}
		}
		// All tasks share sListener, so progress goes to the screen resumed last, whichever screen
		// started the task.
		task.setListener(sListener).start();
	}
	
	private void resume(DownloadModel model) {
		// Builds a new task from the stored url, path and directory flag, and takes its headers
		// from the request kept under the model's id.
		start(DownloaderUtils.create(model.getUrl()).setPath(model.getPath(), model.isPathAsDirectory()), sRequests.get(model.getId()));
	}
	
	private void reload() {
		mDatabase.clearCache();
		mModels.clear();
		mModels.addAll(mDatabase.getList());
		// Checked flags are by position and the positions may have changed, so they are cleared
		// and the action buttons and select-all label reset with them.
		mAdapter.clearCheckedStatus();
		mAdapter.notifyDataSetChanged();
		mEmptyView.setVisibility(mModels.isEmpty() ? View.VISIBLE : View.GONE);
		onButtonChange(false);
		onAllSelected(false);
	}
	
	private void reloadOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reload();
			}
		});
	}
	
	private void updateOnUiThread(final int id, final ContentValues values) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A negative position means no row holds this id, for example a download inserted
				// since the last reload, so the list is read again.
				int position = mAdapter.getPostionByDownloadId(id);
				if (position < 0) {
					reload();
				} else {
					mAdapter.getItem(position).setValues(values);
					mAdapter.notifyItemChanged(position);
				}
			}
		});
	}
	
	/**
	 * Progress bypasses the model: findViewHolderForAdapterPosition gives null for a row not on
	 * screen, and then nothing is painted.
	 */
	private void showProgress(int id, int soFarBytes, int totalBytes) {
		int position = mAdapter.getPostionByDownloadId(id);
		ViewHolder holder = position < 0 ? null : (ViewHolder) mListView.findViewHolderForAdapterPosition(position);
		if (holder != null) {
			mAdapter.setProgress(holder, soFarBytes, totalBytes);
		}
	}
	
	/**
	 * Each switch, on or off, clears every check and disables pause, resume and delete until the
	 * user selects again.
	 */
	private void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		mAdapter.setEditMode(isEditMode);
		mAdapter.clearCheckedStatus();
		mAdapter.notifyDataSetChanged();
		mEditView.setText(isEditMode ? R.string.cx_downloader_done : R.string.cx_downloader_edit);
		mSelectAllView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		mOperationBar.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		onButtonChange(false);
		onAllSelected(false);
	}
	
	private List<DownloadModel> getChecked() {
		List<DownloadModel> checked = new ArrayList<>();
		List<Boolean> status = mAdapter.getCheckedStatus();
		// Walks flags and models together, stopping at the shorter list; with 3 models and flags
		// [true, false, true] it returns the first and third.
		for (int i = 0; i < status.size() && i < mModels.size(); i++) {
			if (status.get(i)) {
				checked.add(mModels.get(i));
			}
		}
		return checked;
	}
	
	private void toggle(DownloadModel model) {
		// Pending or progress pauses; paused or error resumes with a new task; any other status,
		// such as completed, is left alone.
		byte status = model.getStatus();
		if (status == FileDownloadStatus.pending || status == FileDownloadStatus.progress) {
			DownloaderUtils.pause(model.getId());
		} else if (status == FileDownloadStatus.paused || status == FileDownloadStatus.error) {
			resume(model);
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.download_back) {
			finish();
		} else if (id == R.id.download_edit) {
			setEditMode(!mIsEditMode);
		} else if (id == R.id.download_select_all) {
			// toggleSelectedAll returns the new state; the buttons are enabled only when
			// everything is now selected and at least one row exists.
			boolean isSelectedAll = mAdapter.toggleSelectedAll();
			mAdapter.notifyDataSetChanged();
			onAllSelected(isSelectedAll);
			onButtonChange(isSelectedAll && !mModels.isEmpty());
		} else if (id == R.id.download_pause) {
			for (DownloadModel model : getChecked()) {
				DownloaderUtils.pause(model.getId());
			}
			setEditMode(false);
		} else if (id == R.id.download_resume) {
			for (DownloadModel model : getChecked()) {
				// Only paused or failed downloads are restarted; checked rows that are running or
				// finished are skipped.
				if (model.getStatus() == FileDownloadStatus.paused || model.getStatus() == FileDownloadStatus.error) {
					resume(model);
				}
			}
			setEditMode(false);
		} else if (id == R.id.download_delete) {
			List<DownloadModel> checked = getChecked();
			// Each checked download is cancelled, its file deleted, its database row removed and
			// its kept request dropped, then the rows leave the adapter together.
			for (DownloadModel model : checked) {
				DownloaderUtils.cancel(model.getId(), model.getTargetFilePath());
				DownloaderUtils.deleteFile(model.getPath(), model.getFilename(), model.isPathAsDirectory());
				mDatabase.remove(model.getId());
				sRequests.remove(model.getId());
			}
			mAdapter.remove(checked);
			setEditMode(false);
			// Deleting does not go through reload, so the empty view is set here.
			mEmptyView.setVisibility(mModels.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onAllSelected(boolean isAllSelected) {
		// Adapter callback that switches the select-all label between its two texts.
		mSelectAllView.setText(isAllSelected ? R.string.cx_downloader_unselect_all : R.string.cx_downloader_select_all);
	}
	
	@Override
	public void onButtonChange(boolean isShow) {
		// Adapter callback that enables or disables all three action buttons at once.
		for (int id : new int[]{R.id.download_pause, R.id.download_resume, R.id.download_delete}) {
			findViewById(id).setEnabled(isShow);
		}
	}
	
	@Override
	public void onItemClick(ViewHolder holder, int position) {
		if (mIsEditMode) {
			mAdapter.toggleCheckbox(holder);
		} else {
			toggle(mAdapter.getItem(position));
		}
	}
	
	@Override
	public void onItemLongClick(DownloadManagerAdatper adatper) {
		if (!mIsEditMode) {
			setEditMode(true);
		}
	}
	
	/**
	 * Shows each download's notification and its progress in the list of the screen resumed last; the
	 * other changes reach the list through the database. It holds the screen weakly.
	 */
	private static class NotificationListener extends DefaultFileDownloadNotificationListener {
		/**
		 * Starts empty, so an event before any screen has resumed is dropped; onResume replaces
		 * it, and being weak it lets a finished screen be collected.
		 */
		private WeakReference<DownloadManagerActivity> mActivity = new WeakReference<>(null);
		
		@Override
		protected void onProgress(IDownloadTask task, int soFarBytes, int totalBytes) {
			DownloadManagerActivity activity = mActivity.get();
			if (activity != null) {
				activity.showProgress(task.getId(), soFarBytes, totalBytes);
			}
		}
		
		/**
		 * Empty bodies: none of these events touches the screen directly.
		 */
		@Override
		protected void onStart(IDownloadTask task) {
		}
		
		@Override
		protected void onCompleted(IDownloadTask task) {
		}
		
		@Override
		protected void onPaused(IDownloadTask task, int soFarBytes, int totalBytes) {
		}
		
		@Override
		protected void onError(IDownloadTask task, Throwable e) {
		}
		
		@Override
		protected void onWarn(IDownloadTask task) {
		}
	}
}
