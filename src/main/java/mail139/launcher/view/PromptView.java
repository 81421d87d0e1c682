package mail139.launcher.view;

import mail139.launcher.presenter.UpdatePresenter;

/**
 * Driven by UpdatePresenter. setLoginEnabled lets it turn login on or off.
 */
public interface PromptView extends BaseViewer<UpdatePresenter> {
    void showPrompt(String content,String disclaimer);
    void setLoginEnabled(boolean enabled);
}
