/*
 * A generic RecyclerView adapter over a list of items: it inflates the layout a subclass names for
 * each view type, lets the subclass set up each fresh holder, then hands each position's item to
 * the subclass's bind method.
 */
package cn.evledex.downloaderutils.ui.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items: a subclass names the item layout, sets up each new holder
 * and binds an item to it.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
	
	protected List<T> mDatas;
	
	protected WeakReference<Context> mContext;
	
	public CommonAdapter(Context context, List<T> datas) {
		// Held weakly so the adapter does not keep a finished screen alive.
		mContext = new WeakReference<>(context);
		// The given list itself is kept, so later changes to it show after a notify; null becomes
		// an empty list.
		mDatas = datas != null ? datas : new ArrayList<T>();
	}
	
	public T getItem(int position) {
		return mDatas.get(position);
	}
	
	@Override
	public int getItemCount() {
		return mDatas.size();
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(getViewHolderLayoutId(viewType), parent, false));
		onCreateViewHolderAfter(holder, viewType);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		onBindViewHolder(holder, getItem(position), position, holder.getItemViewType());
	}
	
	public abstract void onBindViewHolder(ViewHolder holder, T model, int position, int viewType);
	
	public abstract void onCreateViewHolderAfter(ViewHolder holder, int viewType);
	
	public abstract int getViewHolderLayoutId(int viewType);
}
