/*
 * Extends the custom web screen with one more page-finish interceptor and a close menu item. The
 * item is hidden on the start URL and shown once the user navigates elsewhere. The menu captured
 * in onCreateOptionsMenu is what later URL loads toggle.
 */
package mail139.launcher.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import mail139.launcher.R;
import mail139.launcher.config.UrlInterceptorFactory;
import mail139.launcher.ui.webview.Intercept;

import org.jetbrains.annotations.NotNull;

public class FinanceFragment extends CustomWebFragment {

    private Menu menu;

    public FinanceFragment() {
        // The parent constructor registers its interceptors first, so the header-removal injector
        // is added after them.
        super();
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createHeaderRemovalInjector(), ".*", Intercept.Type.PAGEFINISH));
    }

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so URL loads can reach the item; until the menu exists, shouldOverrideUrlLoading
        // leaves it untouched.
        this.menu = menu;
        MenuItem item = this.menu.findItem(R.id.close);
        if (item != null) item.setVisible(false);
    }

    @Override
    public void shouldOverrideUrlLoading(@NotNull WebView view, @NotNull String url) {
        super.shouldOverrideUrlLoading(view, url);

        if (menu != null) {
            MenuItem item = menu.findItem(R.id.close);
            if (item != null) {
                // Uses exact string equality with getUrl, so the same page with a different query
                // or fragment still shows the close item.
                if (url.equals(getUrl())) item.setVisible(false);
                else item.setVisible(true);
            }
        }
    }

}
