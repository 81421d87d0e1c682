/*
 * Shows a view, or hides it with GONE so it takes no layout space.
 */
package cn.evledex.downloaderutils.ui.utils;

import android.view.View;

public class ViewUtils {
	
	public static void show(View view) {
		view.setVisibility(View.VISIBLE);
	}
	
	public static void hide(View view) {
		view.setVisibility(View.GONE);
	}
}
