/*
 * Web presenter base that tracks in-flight request handles and cancels them on unsubscribe. The
 * requests set is protected and final, so subclass code can add weak handles to it. unsubscribe
 * cancels each handle still reachable, clears the set and hands the presenter to the ref watcher;
 * subscribe does nothing.
 */
package mail139.launcher.presenter;

import event.base.SendHandle;

import java.lang.ref.Reference;
import java.util.HashSet;

import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.presenters.BaseWebPresenter;
import mail139.launcher.view.BaseWebViewer;

public class ListenerPresenter extends BaseWebPresenter {
    private BaseWebViewer<?extends ListenerPresenter> view;
    protected final HashSet<Reference<SendHandle>> requests;

    public ListenerPresenter(BaseWebViewer<?extends ListenerPresenter> view) {
        this.view = view;
        requests = new HashSet<>();
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        for (Reference<SendHandle> ref : requests) {
            SendHandle handle = ref.get();
            if (handle != null) {
                handle.cancel();
            }
        }
        requests.clear();
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }
}
