/*
 * Android WebView subclass whose four constructors forward their arguments unchanged to
 * BaseWebView, so inflation from layout XML and creation from code both work.
 */
package cn.evledex.webview;

import android.content.Context;
import android.util.AttributeSet;

public class EvleDexWebView extends BaseWebView {

	public EvleDexWebView(Context context) {
		// Passes null attributes, so only BaseWebView's defaults apply.
		this(context, null);
	}

	public EvleDexWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EvleDexWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EvleDexWebView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
