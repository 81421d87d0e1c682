package mail139.launcher.view;

import mail139.launcher.bean.AdInfo;
import mail139.launcher.presenter.MainPresenter;

/**
 * Ad callbacks driven by MainPresenter. showMessage shows a message, such as a failed request's
 * summary; showAd shows the ad an AdInfo describes.
 */
public interface AdView extends BaseViewer<MainPresenter>{

    void showMessage(String message);

    void showAd(AdInfo adInfo);
}
