package mail139.launcher.view;

import mail139.launcher.presenter.UpdatePresenter;

/**
 * Driven by UpdatePresenter. showUpdateDot shows or hides the new-version dot.
 */
public interface PromptView extends BaseViewer<UpdatePresenter> {
    void showPrompt(String title,String content);
    void showUpdateDot(boolean visible);
}
