package cn.evledex.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view base of {@link EvleDexWebView}: a plain WebView with the constructors it calls. */
public class BaseWebView extends WebView {

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
