/*
 * View contract bound to ListenerPresenter through BaseWebViewer; it adds no methods of its own.
 */
package mail139.launcher.view;

import mail139.launcher.presenter.ListenerPresenter;

public interface AccountListView extends BaseWebViewer<ListenerPresenter> {

}
