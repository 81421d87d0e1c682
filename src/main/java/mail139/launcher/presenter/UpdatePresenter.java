/*
 * Reports app update state to a PromptView from update info cached in preferences under
 * "key_update_info". subscribe runs checkUpdate(false), which only sets the update dot.
 * checkUpdate(true) also starts the UpdateManager flow when an update exists, or shows a no-update
 * prompt when none does. unsubscribe cancels and clears the requests set, then hands the presenter
 * to the ref watcher.
 */
package mail139.launcher.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;

import event.base.SendHandle;

import ezy.boost.update.UpdateInfo;
import ezy.boost.update.UpdateManager;
import ezy.boost.update.UpdateUtil;

import java.lang.ref.Reference;
import java.util.HashSet;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.PromptView;

public class UpdatePresenter extends BasePresenter {
    private PromptView view;
    private HashSet<Reference<SendHandle>> requests;

    public UpdatePresenter(PromptView view) {
        this.view = view;
        requests = new HashSet<>();
        this.view.setPresenter(this);
    }

    /**
     * Does nothing when the cached JSON is empty or parses to null. Otherwise hasUpdate decides
     * the dot and, when showResult is true, which of the two responses appears.
     */
    public void checkUpdate(boolean showResult) {
        String updateJson = Preferences.getInstance().getString("key_update_info");
        if (!TextUtils.isEmpty(updateJson)) {
            // updateInfo is final so that the parser callback below can return this same cached
            // object.
            final UpdateInfo updateInfo = new Gson().fromJson(updateJson, UpdateInfo.class);
            if (updateInfo != null) {
                if (updateInfo.hasUpdate) {
                    view.showUpdateDot(true);
                    if (showResult) {
                        UpdateManager.create(view.getContext())
                                .setWifiOnly(false)
                                .setUrl("http://update.example/WebService/mobile/appIsUpdate.do")
                                .setChecker(new ezy.boost.update.IUpdateChecker() {
                                    @Override
                                    public void check(ezy.boost.update.ICheckAgent updater, String msg) {
                                        // Passes the fetched text straight to the agent without
                                        // inspecting it.
                                        updater.setInfo(msg);
                                    }
                                })
                                .setParser(new ezy.boost.update.IUpdateParser() {
                                    @Override
                                    public UpdateInfo parse(String response) throws Exception {
                                        // The fetched response is ignored; the cached info is
                                        // returned with maxTimes forced to 0 and isIgnorable
                                        // forced to false.
                                        updateInfo.maxTimes = 0;
                                        updateInfo.isIgnorable = false;
                                        UpdateUtil.setIgnore(view.getContext(), "");
                                        return updateInfo;
                                    }
                                })
                                .check();
                    }
                } else {
                    view.showUpdateDot(false);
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
