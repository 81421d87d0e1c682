/*
 * Loads and reloads an account's folders for a FolderManageView through "folder_model" requests,
 * keeping only folders whose isShow() is true before passing the list on. Each sent request's
 * SendHandle is held weakly in the requests set. unsubscribe() cancels any handle still reachable,
 * empties the set, then passes the presenter to the application's ref watcher. subscribe()
 * triggers loadFolders with the view's account. reloadFolders is a separate entry point that first
 * tells the view a reload has started and uses operation 1 instead of 0.
 */
package mail139.launcher.presenter;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import event.base.Event;
import event.base.EventFactoryProvider;
import event.base.EventListener;
import event.base.EventSender;
import event.base.RequestBuilder;
import event.base.SendHandle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.utils.Logger;
import mail139.launcher.view.FolderManageView;

public class FolderPresenter extends BasePresenter {
    private FolderManageView view;
    /**
     * Weak references to request handles, so this set never keeps a handle alive by itself.
     * Entries are not removed when a request completes, only when unsubscribe clears the set.
     */
    private HashSet<Reference<SendHandle>> requests;

    public FolderPresenter(FolderManageView view) {
        this.view = view;
        requests = new HashSet<>();
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        loadFolders(view.getAccountInfo());
    }

    @Override
    public void unsubscribe() {
        // Handles already collected return null and are skipped; the set is cleared afterwards so
        // none of these references outlive the call.
        for (Reference<SendHandle> ref : requests) {
            SendHandle handle = ref.get();
            if (handle != null) {
                handle.cancel();
            }
        }
        requests.clear();
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }

    /**
     * Skips the request entirely for a null account. The handle returned by send() is wrapped and
     * stored so that unsubscribe can cancel it.
     */
    public void loadFolders(AccountInfo accountInfo) {
        final String CODE = "";
        if (accountInfo != null) {
            Bundle params = new Bundle();
            params.putParcelable("key_account_info", accountInfo);
            WeakReference<SendHandle> ref = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                    .setCategory(0)
                    .setModel("folder_model")
                    .setOperation(0)
                    .setParams(params)
                    .setSender(EventSender.getInstance())
                    .setFactory(EventFactoryProvider.getDefaultFactory())
                    .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                    .setTimestamp(System.currentTimeMillis())
                    .setListener(new EventListener<Bundle, Response2>() {
                        @Override
                        public void handle(Event<Bundle, Response2> event) {
                            if (event.response.getSuccessfully()) {
                                TypeToken<List<FolderInfo>> typeToken = new TypeToken<List<FolderInfo>>() {
                                };
                                List<FolderInfo> folderInfoList = event.response.fromJsonString(typeToken.getType());
                                if (folderInfoList != null) {
                                    // Removes hidden folders in place, advancing i only when an
                                    // item is kept, because remove(i) shifts the next item into
                                    // slot i. With show flags [A:true, B:false, C:false, D:true],
                                    // i goes to 1, B and C are each removed from slot 1, D then
                                    // sits in slot 1 and is kept, leaving [A, D].
                                    for (int i = 0; i < folderInfoList.size(); ) {
                                        if (folderInfoList.get(i).isShow()) {
                                            ++i;
                                        } else {
                                            folderInfoList.remove(i);
                                        }
                                    }
                                    view.showFolderList(folderInfoList);
                                } else {
                                    Logger.error("BasePresenter", ">>>json unserialize failed");
                                    Logger.error("BasePresenter", ">>>jsonStr=" + event.response.toString());
                                    view.showLoadError(CODE, event.response.toString());
                                }
                            } else {
                                Logger.error("BasePresenter", ">>>json unserialize failed");
                                Logger.error("BasePresenter", ">>>jsonStr=" + event.response.toString());
                                view.showLoadError(CODE, event.response.toString());
                            }
                        }
                    })
                    .build()
                    .send());
            requests.add(ref);
        }
    }

    /**
     * Has no null check, so the account is sent as given. The view is told the reload has started
     * before the request is built.
     */
    public void reloadFolders(AccountInfo accountInfo) {
        final String CODE = "";
        view.onReloadStarted();
        Bundle params = new Bundle();
        params.putParcelable("key_account_info", accountInfo);
        WeakReference<SendHandle> ref = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("folder_model")
                .setOperation(1)
                .setParams(params)
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if (event.response.getSuccessfully()) {
                            TypeToken<List<FolderInfo>> typeToken = new TypeToken<List<FolderInfo>>() {
                            };
                            List<FolderInfo> folderInfoList = event.response.fromJsonString(typeToken.getType());
                            if (folderInfoList != null) {
                                // Same in-place filter as loadFolders, dropping every folder whose
                                // isShow() is false.
                                for (int i = 0; i < folderInfoList.size(); ) {
                                    if (folderInfoList.get(i).isShow()) {
                                        ++i;
                                    } else {
                                        folderInfoList.remove(i);
                                    }
                                }
                                // Reloaded folders go to showReloadedFolders, while both failure
                                // branches still report through showLoadError.
                                view.showReloadedFolders(folderInfoList);
                            } else {
                                Logger.error("BasePresenter", ">>>json unserialize failed");
                                Logger.error("BasePresenter", ">>>jsonStr=" + event.response.toString());
                                view.showLoadError(CODE, event.response.toString());
                            }
                        } else {
                            Logger.error("BasePresenter", ">>>load folders from network failed!");
                            Logger.error("BasePresenter", ">>>the response = " + event.response.toString());
                            view.showLoadError(CODE, event.response.toString());
                        }
                        // Recycled only after the response has been fully read; the listener in
                        // loadFolders does not recycle its event.
                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(ref);
    }


}
