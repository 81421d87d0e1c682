/*
 * Loads and saves an account's folder list for a FolderView by sending asynchronous requests to
 * "folder_model" through the event library's RequestBuilder. The constructor binds the view to
 * this presenter, and subscribe() starts a load with the view's current account. Results come back
 * through anonymous EventListener callbacks, which call the view's show or error methods.
 * saveFolders sends the edited list and the same account under a different operation number. This
 * presenter keeps no handles to the requests it sends, and unsubscribe() only hands it to the
 * application's ref watcher.
 */
package mail139.launcher.presenter;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import event.base.Event;
import event.base.EventFactoryProvider;
import event.base.EventListener;
import event.base.EventSender;
import event.base.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.result.BaseResult;
import mail139.launcher.utils.Logger;
import mail139.launcher.view.FolderView;

public class FolderListPresenter extends BasePresenter {
    /**
     * Set once in the constructor; receives every result and also supplies the account used by
     * subscribe and saveFolders.
     */
    private FolderView view;

    public FolderListPresenter(FolderView view) {
        this.view = view;
        // Binds the view back to this presenter, so the two reference each other for the
        // presenter's lifetime.
        view.setPresenter(this);
    }

    /**
     * Does nothing for a null account, so in that case no callback ever reaches the view.
     * Otherwise the account is sent as a parcelable under "key_account_info" with operation 0.
     */
    public void loadFolders(AccountInfo accountInfo) {
        final String CODE = "";
        if (accountInfo != null) {
            Bundle params = new Bundle();
            params.putParcelable("key_account_info", accountInfo);
            // A default and an alternate factory are both supplied, and the timestamp is taken at
            // send time; the built request is sent at once and its handle is discarded.
            new RequestBuilder<Bundle, Response2>()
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
                                // The anonymous TypeToken subclass keeps the generic
                                // List<FolderInfo> type, so fromJsonString can build a typed list.
                                TypeToken<List<FolderInfo>> typeToken = new TypeToken<List<FolderInfo>>() {
                                };
                                List<FolderInfo> folderInfoList = event.response.fromJsonString(typeToken.getType());
                                // A null list means a successful response whose body could not be
                                // parsed; it is logged and reported through the same error path as
                                // a failed request.
                                if (folderInfoList != null) {
                                    view.showFolders(folderInfoList);
                                } else {
                                    Logger.error("BasePresenter", ">>>json unserialize failed");
                                    Logger.error("BasePresenter", ">>>jsonStr=" + event.response.toString());
                                    view.showLoadError(CODE, event.response.toString());
                                }
                            } else {
                                Logger.error("BasePresenter", ">>>json unserialize failed");
                                Logger.error("BasePresenter", ">>>jsonStr=" + event.response.toString());
                                // A failed request reports the raw response text as its error
                                // message.
                                view.showLoadError(CODE, event.response.toString());
                            }
                        }
                    })
                    .build()
                    .send();
        }
    }

    /**
     * Sends the list under "key_folder_list_info" with the view's current account, using operation
     * 2; unlike loadFolders, it sends even when that account is null.
     */
    public void saveFolders(ArrayList<FolderInfo> list) {
        final String CODE = "";
        Bundle params = new Bundle();
        params.putParcelableArrayList("key_folder_list_info", list);
        params.putParcelable("key_account_info", view.getAccountInfo());
        new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("folder_model")
                .setOperation(2)
                .setParams(params)
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if (event.response.getSuccessfully()) {
                            view.onFoldersSaved();
                        } else {
                            // On failure, the response body is parsed as a BaseResult and its
                            // summary is shown as the save error.
                            BaseResult baseResult = event.response.fromJsonString(BaseResult.class);
                            view.showSaveError(CODE, baseResult.getSummary());
                        }
                    }
                })
                .build()
                .send();
    }

    @Override
    public void subscribe() {
        // Uses whatever account the view holds at the moment of subscribing.
        loadFolders(view.getAccountInfo());
    }

    @Override
    public void unsubscribe() {
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }
}
