package mail139.launcher.view;

import mail139.launcher.bean.AdInfo;
import mail139.launcher.presenter.MainPresenter;

/**
 * Ad callbacks driven by MainPresenter. They take either a URL or an AdInfo.
 */
public interface AdView extends BaseViewer<MainPresenter>{

    void loadAdUrl(String url);

    void showAd(AdInfo adInfo);
}
