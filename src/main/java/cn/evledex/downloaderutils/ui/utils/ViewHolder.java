package cn.evledex.downloaderutils.ui.utils;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holds an item's views by id. It is the tag of the item's root view, so a click on the item
 * finds its holder.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
	
	private final SparseArray<View> mViews = new SparseArray<>();
	
	public ViewHolder(View itemView) {
		super(itemView);
		itemView.setTag(this);
	}
	
	public View getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			mViews.put(id, view);
		}
		return view;
	}
}
