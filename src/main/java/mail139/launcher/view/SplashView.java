package mail139.launcher.view;

import mail139.launcher.presenter.NavigationPresenter;

/**
 * Splash callbacks from NavigationPresenter. showNotice takes a title, then a message.
 */
public interface SplashView extends BaseViewer<NavigationPresenter> {
    void showLoading();
    void showNotice(String title,String msg);
    void hideLoading();
}
