/*
 * Single, lazily created factory whose methods each build a new interceptor callback on every
 * call, so no two callers share a callback instance. The WebView and context strategies defined
 * alongside it are all reachable here.
 */
package mail139.launcher.config;

import mail139.launcher.ui.webview.InterceptCallback;

public class UrlInterceptorFactory {

    private static UrlInterceptorFactory instance;

    private UrlInterceptorFactory() {
    }

    public final static UrlInterceptorFactory getInstance() {
        // Created on the first request; every later call returns the same factory.
        if (instance == null) {
            instance = new UrlInterceptorFactory();
        }
        return instance;
    }

    public InterceptCallback createBlankTargetRewriter() { return new BlankTargetRewriter(); }


    public InterceptCallback createFinishHandler() {
        return new FinishActivityHandler();
    }


    public InterceptCallback createSsoLoginInterceptor() {
        return new SsoLoginInterceptor();
    }


    /**
     * Returns a UrlInterceptor; the method name does not match the class it builds.
     */
    public InterceptCallback createLoadErrorHandler() {
        return new UrlInterceptor();
    }


    public InterceptCallback createNewTabHandler() {
        return new NewTabHandler();
    }


    public InterceptCallback createMainUrlInterceptor() {
        return new MainUrlInterceptor();
    }


    /**
     * Returns a PageStateInterceptor; the method name does not match the class it builds.
     */
    public InterceptCallback createDefaultHandler() {
        return new PageStateInterceptor();
    }


    public InterceptCallback createClearHistoryInterceptor() {
        return new ClearHistoryInterceptor();
    }


    public InterceptCallback createListPageInterceptor() {
        return new ListPageInterceptor();
    }


    public InterceptCallback createHeaderRemovalInjector() { return new HeaderRemovalInjector(); }

    public InterceptCallback createBackPressInterceptor() {
        return new BackPressInterceptor();
    }
}
