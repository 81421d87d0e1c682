/*
 * Drives a list of download entries for a download-manager screen. It binds each DownloadModel to
 * a row with a title, a progress bar, the size, status text and creation time, plus a selection
 * checkbox that shows only in edit mode. Per-row checked flags live in mCheckedStatus, indexed by
 * list position and realigned with mDatas by clearCheckedStatus. Each checkbox carries its
 * position as a tag, so onCheckedChanged can update the right flag. Clicks, long presses and
 * selection changes go to an OnOperationListener that is held weakly, so callbacks stop once it is
 * collected.
 */
package cn.evledex.downloaderutils.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.downloaderutils.library.DownloaderUtils;
import cn.evledex.downloaderutils.library.model.DownloadModel;
import cn.evledex.downloaderutils.library.utils.StringUtils;
import cn.evledex.downloaderutils.ui.R;
import cn.evledex.downloaderutils.ui.utils.CommonAdapter;
import cn.evledex.downloaderutils.ui.utils.ViewHolder;
import cn.evledex.downloaderutils.ui.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DownloadManagerAdatper extends CommonAdapter<DownloadModel> implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
	
	private static final String TAG = "ScheduleShareListAdapter";
	
	/**
	 * Held weakly so the adapter does not keep its host alive; each callback site checks get() for
	 * null and skips the call.
	 */
	private WeakReference<OnOperationListener> mListener;
	
	private DateFormat mDateFormat;
	private DateFormat mTimeFormat;
	
	private boolean mIsEditMode;
	
	/**
	 * Holds one flag per row, matching mDatas by index. The list starts empty, so
	 * clearCheckedStatus must fill it before rows are bound in edit mode or toggled, since both
	 * read or set entries by position.
	 */
	private List<Boolean> mCheckedStatus;
	
	/**
	 * Whether every row is checked; toggleSelectedAll flips it and onCheckedChanged recomputes it.
	 */
	private boolean mIsSelectedAll;
	
	public DownloadManagerAdatper(Context context, List<DownloadModel> datas, OnOperationListener listener) {
		super(context, datas);
		mListener = new WeakReference<>(listener);
		mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		// 状态记录
		if (datas != null) {
			mCheckedStatus = new ArrayList<>(datas.size());
		} else {
			mCheckedStatus = new ArrayList<>(20);
		}
	}
	
	/**
	 * Scans the rows in order and returns the first whose model id equals downloadId, or -1 when
	 * the list is empty or no row matches.
	 */
	public int getPostionByDownloadId(int downloadId) {
		int position = -1;
		int count = mDatas.size();
		if (count == 0)
			return position;
		for (int i = 0; i < count; i++) {
			if (getItem(i).getId() == downloadId) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * sofar and total must already fit in an int, which onBindViewHolder ensures by scaling. The
	 * bar hides only on completion with a positive total, so a total of 0 still shows an empty bar
	 * with max 0.
	 */
	public void setProgress(ViewHolder holder, int sofar, int total) {
		ProgressBar downloadProgressBar = (ProgressBar) holder.getView(R.id.download_progress);
		downloadProgressBar.setIndeterminate(false);
		// hide the progress bar once the download is complete
		if (sofar == total && total > 0) {
			downloadProgressBar.setVisibility(View.GONE);
		} else {
			downloadProgressBar.setVisibility(View.VISIBLE);
			downloadProgressBar.setMax(total);
			downloadProgressBar.setProgress(sofar);
		}
	}
	
	public void hideProgress(ViewHolder holder) {
		ProgressBar downloadProgressBar = (ProgressBar) holder.getView(R.id.download_progress);
		downloadProgressBar.setProgress(0);
		downloadProgressBar.setVisibility(View.GONE);
	}
	
	public void indeterminateProgress(ViewHolder holder) {
		ProgressBar downloadProgressBar = (ProgressBar) holder.getView(R.id.download_progress);
		downloadProgressBar.setVisibility(View.VISIBLE);
		downloadProgressBar.setIndeterminate(true);
	}
	
	public void setTotalText(ViewHolder holder, long total) {
		TextView sizeTextView = (TextView) holder.getView(R.id.size_text);
		sizeTextView.setText(getSizeText(total));
	}
	
	public void setStatus(ViewHolder holder, byte status) {
		TextView statusTextView = (TextView) holder.getView(R.id.status_text);
		statusTextView.setText(getStatusStringId(status));
	}
	
	/**
	 * Changes only the model's status; the row's text changes when the row is next bound.
	 */
	public void setStatus(int position, byte status) {
		DownloadModel schedule = getItem(position);
		schedule.setStatus(status);
	}
	
	/**
	 * 设置编辑模式
	 */
	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
	}
	
	/**
	 * 切换全选状态
	 */
	public boolean toggleSelectedAll() {
		mIsSelectedAll = !mIsSelectedAll;
		setAllCheckedStat(mIsSelectedAll);
		return mIsSelectedAll;
	}
	
	public List<Boolean> getCheckedStatus() {
		return mCheckedStatus;
	}
	
	/**
	 * Rebuilds the flags as one false per current item, which realigns their count after remove or
	 * any data change.
	 */
	public void clearCheckedStatus() {
		mCheckedStatus.clear();
		for (int i = 0; i < mDatas.size(); i++) {
			mCheckedStatus.add(false);
		}
	}
	
	/**
	 * 切换checkbox
	 */
	public void toggleCheckbox(ViewHolder holder) {
		CheckBox checkBox = (CheckBox) holder.getView(R.id.download_checkbox);
		checkBox.toggle();
	}
	
	/**
	 * 移除数据
	 */
	public void remove(List<DownloadModel> listItemUIInfos) {
		mDatas.removeAll(listItemUIInfos);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, DownloadModel model, int position, int viewType) {
		Context context = mContext.get();
		// Skips binding when the context has been released or the position lies outside mDatas.
		if (context == null || position >= mDatas.size() || position < 0)
			return;
		long id = model.getId();
		String name = model.getFilename();
		byte status = model.getStatus();
		String title = StringUtils.isNullOrEmpty(name) ? context.getString(R.string.cx_downloader_unknown_title) : name;
		TextView titleTextView = (TextView) holder.getView(R.id.download_title);
		titleTextView.setText(title);
		ProgressBar downloadProgressBar = (ProgressBar) holder.getView(R.id.download_progress);
		// A status of 0 or below hides the bar, 1 shows an indeterminate bar, and anything higher
		// shows measured progress.
		if (status <= 0) {
			downloadProgressBar.setVisibility(View.GONE);
		} else {
			downloadProgressBar.setVisibility(View.VISIBLE);
			if (status == 1) {
				downloadProgressBar.setIndeterminate(true);
			} else {
				// the engine's bytes so far: a download over several connections saves them per connection, not in
				// the task's row (the engine knows none of a task that has not run since the app started)
				long sofar = Math.max(model.getSoFar(), DownloaderUtils.getSoFarBytes(model.getId()));
				long total = model.getTotal();
				// scale both counts down so they fit the bar's int range
				int shift = 0;
				while ((Math.max(sofar, total) >> shift) > Integer.MAX_VALUE) {
					shift++;
				}
				setProgress(holder, (int) (sofar >> shift), (int) (total >> shift));
			}
		}
		setTotalText(holder, model.getTotal());
		setStatus(holder, status);
		TextView dateTextView = (TextView) holder.getView(R.id.last_modified_date);
		dateTextView.setText(getDateString(model.getCreateTimeMillis()));
		CheckBox checkBox = (CheckBox) holder.getView(R.id.download_checkbox);
		// The tag must be set before setChecked below, because setChecked fires onCheckedChanged,
		// which reads this tag to pick the flag it updates.
		checkBox.setTag(position);// 设置position
		
		// if editing, show all checkbox, else hide all check box
		if (mIsEditMode == true) {
			ViewUtils.show(checkBox);
			// set status
			checkBox.setChecked(mCheckedStatus.get(position));
		} else {
			ViewUtils.hide(checkBox);
		}
	}
	
	@Override
	public void onCreateViewHolderAfter(ViewHolder holder, int viewType) {
		// Listeners are attached once per created holder; the adapter handles every row itself and
		// tells rows apart by the checkbox tag.
		CheckBox checkBox = (CheckBox) holder.getView(R.id.download_checkbox);
		checkBox.setOnCheckedChangeListener(this);
		View contentView = holder.getView(R.id.content);
		contentView.setOnClickListener(this);
		contentView.setOnLongClickListener(this);
	}
	
	@Override
	public int getViewHolderLayoutId(int viewType) {
		return R.layout.item_download_manager_downloader_utils;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		OnOperationListener listener = mListener.get();
		// Relies on the content view's tag holding its ViewHolder; the position comes from the
		// checkbox tag set during binding.
		if (id == R.id.content && listener != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			listener.onItemClick(holder, (Integer) holder.getView(R.id.download_checkbox).getTag());
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		if (mListener.get() != null) {
			mListener.get().onItemLongClick(this);
		}
		// Returning false leaves the long press unconsumed, so Android may also deliver a click
		// when the finger lifts.
		return false;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Every check change, including one caused by setChecked during binding, updates the flag
		// for the row named in the checkbox tag.
		int position = (Integer) compoundButton.getTag();
		mCheckedStatus.set(position, isChecked);
		
		// if false click, set is_all_selected false
		// if all item is true, set is_all_selected true
		if (isChecked == false) {
			// Unchecking always clears select-all. onButtonChange then gets true only if some
			// other row is still checked, so unchecking the last checked row reports false.
			mIsSelectedAll = false;
			for (int i = 0; i < mCheckedStatus.size(); i++) {
				// at least one is selected
				if (mCheckedStatus.get(i) == true) {
					isChecked = true;
					break;
				}
			}
			onButtonChange(isChecked);
		} else {
			// Checking assumes select-all until an unchecked row is found; onButtonChange always
			// gets true here because at least this row is checked.
			mIsSelectedAll = true;
			for (int i = 0; i < mCheckedStatus.size(); i++) {
				if (mCheckedStatus.get(i) == false) {
					mIsSelectedAll = false;
					break;
				}
			}
			onButtonChange(isChecked);
		}
		
		onAllSelected(mIsSelectedAll);
	}
	
	private void onAllSelected(boolean isSelectedAll) {
		if (mListener.get() != null) {
			mListener.get().onAllSelected(isSelectedAll);
		}
	}
	
	private void onButtonChange(boolean isChecked) {
		if (mListener.get() != null) {
			mListener.get().onButtonChange(isChecked);
		}
	}
	
	private void setAllCheckedStat(boolean state) {
		for (int i = 0; i < mCheckedStatus.size(); i++) {
			mCheckedStatus.set(i, state);
		}
	}
	
	/**
	 * Times before today's midnight show as a short date and later ones as a short time, so an
	 * item created yesterday shows its date and one from this morning its clock time.
	 */
	private String getDateString(long time) {
		Date startOfToday = getStartOfToday();
		Date date = new Date(time);
		if (date.before(startOfToday)) {
			return mDateFormat.format(date);
		} else {
			return mTimeFormat.format(date);
		}
	}
	
	private Date getStartOfToday() {
		// Starts from the current time in the default time zone and clears the time fields to get
		// today's local midnight.
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
	
	private String getSizeText(long total) {
		Context context = mContext.get();
		// A negative total, or a released context, gives an empty string; otherwise the formatted
		// size is prefixed with " | " as a separator.
		return (total >= 0 && context != null) ? " | " + Formatter.formatFileSize(context, total) : "";
	}
	
	/**
	 * Maps status codes to string resources: -1 error, -2 pause, 1 ready, 3 downloading, -3
	 * completed, 0 invalid, -4 warn; any other value gives the unknown string.
	 */
	private int getStatusStringId(int status) {
		int id = R.string.cx_downloader_status_unknown;
		switch (status) {
			case -1:
				id = R.string.cx_downloader_status_error;
				break;
			case -2:
				id = R.string.cx_downloader_status_pause;
				break;
			case 1:
				id = R.string.cx_downloader_status_ready;
				break;
			case 3:
				id = R.string.cx_downloader_status_downloading;
				break;
			case -3:
				id = R.string.cx_downloader_status_completed;
				break;
			case 0:
				id = R.string.cx_downloader_status_invalid;
				break;
			case -4:
				id = R.string.cx_downloader_status_warn;
				break;
		}
		return id;
	}
	
	/**
	 * Callbacks the adapter raises; onButtonChange receives whether any row is checked.
	 */
	public interface OnOperationListener {
		void onAllSelected(boolean isAllSelected);
		
		void onButtonChange(boolean isShow);
		
		void onItemClick(ViewHolder holder, int position);
		
		void onItemLongClick(DownloadManagerAdatper adatper);
	}
	
}
