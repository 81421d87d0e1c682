package mail139.launcher.presenter;

import android.text.TextUtils;

import event.base.SendHandle;

import ezy.boost.update.UpdateInfo;
import ezy.boost.update.p;
import ezy.boost.update.q;

import java.lang.ref.Reference;
import java.util.HashSet;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.PromptView;

public class UpdatePresenter extends BasePresenter {
    private PromptView view;
    private HashSet<Reference<SendHandle>> listeners;

    public UpdatePresenter(PromptView view) {
        this.view = view;
        listeners = new HashSet<>();
        this.view.setPresenter(this);
    }

    public void checkUpdate(boolean showResult) {
        String updateJson = Preferences.getInstance().getString("key_update_info");
        if (!TextUtils.isEmpty(updateJson)) {
            final UpdateInfo updateInfo = fromJson(updateJson, UpdateInfo.class);
            if (updateInfo != null) {
                if (updateInfo.a) {
                    view.setLoginEnabled(true);
                    if (showResult) {
                        p.c(view.getContext())
                                .b(false)
                                .a("http://update.example/WebService/mobile/appIsUpdate.do")
                                .a(new ezy.boost.update.g() {
                                    @Override
                                    public void a(ezy.boost.update.d updater, String msg) {
                                        updater.a(msg);
                                    }
                                })
                                .a(new ezy.boost.update.i() {
                                    @Override
                                    public UpdateInfo a(String response) throws Exception {
                                        updateInfo.f = 0;
                                        updateInfo.e = false;
                                        q.b(view.getContext(), "");
                                        return updateInfo;
                                    }
                                })
                                .a();
                    }
                } else {
                    view.setLoginEnabled(false);
                    if (showResult) {
                        view.showPrompt("", view.getContext().getString(R.string.tip_no_update));
                    }
                }
            }
        }
    }

    @Override
    public void subscribe() {
        checkUpdate(false);
    }

    @Override
    public void unsubscribe() {
        for (Reference<SendHandle> ref : listeners) {
            SendHandle handle = ref.get();
            if (handle != null) {
                handle.cancel();
            }
        }
        listeners.clear();
        MailLauncherApplication.instance.getRefWatcher().watch(this);
    }
}
