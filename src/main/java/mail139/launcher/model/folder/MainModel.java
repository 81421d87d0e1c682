/*
 * Implements the MainBiz operations as HTTP calls and routes events to them through deliver, which
 * finds a model by modelName and picks a method by requestId. Each method reads its inputs from
 * event.params, builds a request object and headers, and hands them to the inherited
 * doCustomRequest with a callback. On success the callback stores the Response2 in event.response
 * and calls event.dispatch, so one event carries parameters in and the result out. The three
 * account calls put the session id in the URL and the cookie string in a Cookie header.
 */
package mail139.launcher.model.folder;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import event.base.EventConsumer;
import event.base.Event;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.model.base.BaseModel;
import mail139.launcher.model.base.manager.ModelManager;
import mail139.launcher.model.biz.MainBiz;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.request.CheckAppUpdateRequest;
import mail139.launcher.net.request.GetUserInfoRequest;
import mail139.launcher.net.request.UpdateUserHeaderRequest;
import mail139.launcher.net.request.UpdateUserInfoRequest;
import mail139.launcher.net.result.BaseResult;
import mail139.launcher.utils.SkinManager;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.AppInfo;

import org.json.JSONObject;

/**
 * Description:主框架Model
 */
public final class MainModel extends BaseModel implements EventConsumer<Bundle, Response2>, MainBiz {

    private static final String TAG = "MainModel";

    /**
     * The only method that sends no request object and no headers, and that passes false as
     * doCustomRequest's first flag where the others pass true.
     */
    @Override
    public void queryAdInfo(final Event<Bundle, Response2> event) {
        final String url = ((SkinManager.Config) null).adUrl;
        printRequest(url, null);
        doCustomRequest(false, event.actionId, null, null, new BaseModel.Companion.BaseCallback() {
            @Override
            public void onError(@org.jetbrains.annotations.NotNull JSONObject responseObj, @org.jetbrains.annotations.NotNull String actionId) {
                // optString returns an empty string when the error JSON has no url key, so the
                // Response2 never gets a null URL from here.
                String reqUrl = responseObj.optString("url");
                // Builds the failed response itself instead of calling customResponseErrorHandle:
                // the error JSON text is encoded with the platform default charset, and the
                // headers are empty.
                Response2 response = new Response2(false, responseObj.toString().getBytes(), new HashMap<>(), reqUrl, actionId);
                event.response = response;
                event.dispatch(event);
            }

            @Override
            public void onSuccess(@org.jetbrains.annotations.NotNull Response2 response, @org.jetbrains.annotations.NotNull String actionId) {
                // The response must be stored before dispatch because dispatch carries the event
                // itself, not the Response2, to the receiver.
                event.response = response;
                event.dispatch(event);
            }
        }, url);
    }

    @Override
    public void getUserInfo(final Event<Bundle, Response2> event) {
        // A missing key_sid gives null, which string concatenation writes into the URL as the text
        // null.
        String sid = event.params.getString("key_sid");
        String cookies = event.params.getString("key_cookies");
        final String url = "https://contacts.mailhost.example/addrsvr/QueryNewUserInfo?sid=" + sid;
        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", cookies);
        printRequest(url, getUserInfoRequest);
        doCustomRequest(true, event.actionId, getUserInfoRequest, headers, new BaseModel.Companion.BaseCallback() {
            @Override
            public void onError(@org.jetbrains.annotations.NotNull JSONObject responseObj, @org.jetbrains.annotations.NotNull String actionId) {
                // Shaping the error and any dispatch are left to the inherited
                // customResponseErrorHandle; this callback writes nothing to event.response
                // itself.
                customResponseErrorHandle(responseObj, actionId, event);
            }

            @Override
            public void onSuccess(@org.jetbrains.annotations.NotNull Response2 response, @org.jetbrains.annotations.NotNull String actionId) {
                event.response = response;
                event.dispatch(event);
            }
        }, url);
    }

    @Override
    public void updateUserHeader(final Event<Bundle, Response2> event) {
        String sid = event.params.getString("key_sid");
        // The Uri is opened through the ContentResolver below, so a missing or unopenable one ends
        // in the catch block.
        Uri uri = event.params.getParcelable("key_user_header_uri");
        String cookies = event.params.getString("key_cookies");

        Context context = MailLauncherApplication.Companion.getGlobalContext();
        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            baos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(is);
            // Copies the whole image into memory in chunks of at most 1024 bytes. For example, a
            // 3000-byte image may come in as 1024, 1024 and 952 bytes before read returns -1.
            byte[] buffer = new byte[1024];
            int c;
            while ((c = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, c);
            }
            // NO_WRAP keeps the Base64 text free of line breaks. Every 3 bytes become 4
            // characters, so the 3000-byte image becomes 4000 characters.
            String fileBase64Str = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            // The URL built next ends with the current time in milliseconds as cguid, so uploads
            // started in different milliseconds use different URLs.
            UpdateUserHeaderRequest request = new UpdateUserHeaderRequest(fileBase64Str);
            //更新用户头像信息
            final String url = "https://web.mailhost.example/mw2/bmail/s?func=contact:uploadAfterDealImage&sid=" + sid + "&cguid=" + System.currentTimeMillis();
            printRequest(url, request);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Cookie", cookies);
            // The request starts inside the try, so an exception thrown while starting it also
            // gets the params_error response.
            doCustomRequest(true, event.actionId, request, headers, new BaseModel.Companion.BaseCallback() {
                @Override
                public void onError(@org.jetbrains.annotations.NotNull JSONObject responseObj, @org.jetbrains.annotations.NotNull String actionId) {
                    customResponseErrorHandle(responseObj, actionId, event);
                }

                @Override
                public void onSuccess(@org.jetbrains.annotations.NotNull Response2 response, @org.jetbrains.annotations.NotNull String actionId) {
                    event.response = response;
                    event.dispatch(event);
                }
            }, url);
        } catch (Exception e) {
            // Any exception while opening, reading or encoding the image, or building the request,
            // becomes a failed Response2. It carries code 102222, the params_error string as
            // summary, and the upload endpoint without a query string. A null toJson result leaves
            // the body null.
            BaseResult baseResult = new BaseResult();
            baseResult.setCode("102222");
            baseResult.setSummary(context.getString(R.string.params_error));
            String jsonStr = toJson(baseResult);
            Response2 response = new Response2(false, jsonStr == null ? null : jsonStr.getBytes(),
                    new HashMap<>(), "https://web.mailhost.example/mw2/bmail/s", event.actionId);
            event.response = response;
            event.dispatch(event);
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
            // Runs on both paths. Closing bis also closes the stream it wraps, and close errors
            // are swallowed so they cannot replace the result already dispatched.
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void updateUserInfo(final Event<Bundle, Response2> event) {
        String sid = event.params.getString("key_sid");
        String cookies = event.params.getString("key_cookies");
        // Name and phone go into the request body, while sid goes into the URL as in getUserInfo.
        String userName = event.params.getString("key_user_name");
        String userPhone = event.params.getString("key_user_phone");

        //更新用户姓名和电话的相关信息
        String url = "https://web.mailhost.example/addrsvr/ModUserInfo?sid=" + sid;

        final UpdateUserInfoRequest request = new UpdateUserInfoRequest(userName, userPhone);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", cookies);

        printRequest(url, request);
        doCustomRequest(true, event.actionId, request, headers, new BaseModel.Companion.BaseCallback() {
            @Override
            public void onError(@org.jetbrains.annotations.NotNull JSONObject responseObj, @org.jetbrains.annotations.NotNull String actionId) {
                customResponseErrorHandle(responseObj, actionId, event);
            }

            @Override
            public void onSuccess(@org.jetbrains.annotations.NotNull Response2 response, @org.jetbrains.annotations.NotNull String actionId) {
                event.response = response;
                event.dispatch(event);
            }
        }, url);
    }

    @Override
    public void checkAppUpdate(final Event<Bundle, Response2> event) {
        event.params.getString("key_account", "");
        // Version code, version name and channel id all describe the installed build and are read
        // through AppInfo from the application context.
        int currentVersionCode = AppInfo.getVersionCode(MailLauncherApplication.Companion.getGlobalContext());
        // replace removes every occurrence of .debug, so a name ending in .debug is sent without
        // that suffix.
        String versionName = AppInfo.getVersionName(MailLauncherApplication.Companion.getGlobalContext()).replace(".debug", "");
        String channelId = AppInfo.getMetaData(MailLauncherApplication.Companion.getGlobalContext(), "UMENG_CHANNEL");
        CheckAppUpdateRequest request = new CheckAppUpdateRequest(versionName, currentVersionCode, channelId);
        String url = "http://update.mailhost.example/WebService/jpdyMobile/appIsUpdate.do";

        printRequest(url, request);
        Map<String, String> headers = new HashMap<String, String>();
        // No Cookie header is sent here; the only header accepts gzip and deflate response
        // encodings.
        headers.put("Accept-Encoding", "gzip,deflate");
        doCustomRequest(true, event.actionId, request, headers, new BaseModel.Companion.BaseCallback() {
            @Override
            public void onError(@org.jetbrains.annotations.NotNull JSONObject responseObj, @org.jetbrains.annotations.NotNull String actionId) {
                customResponseErrorHandle(responseObj, actionId, event);
            }

            @Override
            public void onSuccess(@org.jetbrains.annotations.NotNull Response2 response, @org.jetbrains.annotations.NotNull String actionId) {
                event.response = response;
                event.dispatch(event);
            }
        }, url);
    }

    /**
     * Any requestId outside 0 to 4 is only logged, so the event is never dispatched and its sender
     * gets no response.
     */
    @Override
    public void deliver(Event<Bundle, Response2> event) {
        // The chosen method runs on the model registered under event.modelName, which need not be
        // this instance. That model must implement MainBiz or the cast throws ClassCastException.
        // A null lookup is logged instead.
        MainBiz biz = (MainBiz) ModelManager.Companion.getInstance().getModel(event.modelName);
        if (biz != null) {
            switch (event.requestId) {
                case 0:
                    biz.queryAdInfo(event);
                    break;
                case 1:
                    biz.getUserInfo(event);
                    break;
                case 2:
                    biz.updateUserHeader(event);
                    break;
                case 3:
                    biz.updateUserInfo(event);
                    break;
                case 4:
                    biz.checkAppUpdate(event);
                    break;
                default:
                    Logger.log(TAG, "cannot find the proxy method!"
                            + "the requestId = " + event.requestId);
                    break;
            }
        } else {
            Logger.log(TAG, "the model (" + event.modelName + ") cannot find!");
        }
    }

    /**
     * Private, so no other class can write new MainModel(); deliver reaches models only through
     * ModelManager.getModel.
     */
    private MainModel() {
    }
}
