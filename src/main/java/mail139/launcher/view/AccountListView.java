package mail139.launcher.view;

import mail139.launcher.presenter.AccountListPresenter;

/**
 * Extends BaseWebViewer, not BaseViewer, and adds no methods of its own.
 */
public interface AccountListView extends BaseWebViewer<AccountListPresenter> {

}
