/*
 * Converts dp to pixels using the display density; at density 2.0, 24 dp gives 48 px.
 */
package com.evledex.scanlib.util;

import android.content.Context;
import android.util.TypedValue;

public final class DimenUtil {
	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
