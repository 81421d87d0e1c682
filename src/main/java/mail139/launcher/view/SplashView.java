package mail139.launcher.view;

import mail139.launcher.presenter.NavigationPresenter;

/**
 * Implemented by MainFragment. showNavigation and hideNavigation slide the bottom navigation in
 * and out. showNotice takes a title, then a message.
 */
public interface SplashView extends BaseViewer<NavigationPresenter> {
    void showNavigation();
    void showNotice(String title,String msg);
    void hideNavigation();
}
