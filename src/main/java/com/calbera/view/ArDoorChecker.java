/*
 * Decides whether the AR entry may open by running two network checks at once through a shared
 * Volley queue. One check asks whether the phone number given to the constructor passes
 * isCmccPhone(), and the other asks whether the AR activity is enabled for this device and the
 * phone from ArConfig. Each success records its step in passedSteps, and once both the phone and
 * the activity steps are present the listener receives true. Any rejection or request error
 * reports false with a reason, and every report clears the checking flag.
 */
package com.calbera.view;

import android.app.Activity;
import android.os.Build;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ar.ArSDKManager;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.Bean.CheckArActivityRsp;
import com.ar.quaroro.Bean.CheckISCmccNumRsp;
import com.ar.quaroro.VolleyManager;
import com.ar.quaroro.request.CheckArActivityRequest;
import com.ar.quaroro.request.CheckISCmccNumRequest;
import com.ar.util.DeviceUtil;
import cn.evledex.pns.helper.PNSLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArDoorChecker {


    public static final String TAG = "CheckArDoor";

    /**
     * Held weakly so a pending request does not keep the activity alive; checkCmcc skips
     * enqueueing once it has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Step ids stored in passedSteps; a run succeeds once both STEP_PHONE and STEP_ACTIVITY are
     * recorded.
     */
    private static final int STEP_PHONE = 1;
    private static final int STEP_ACTIVITY = 2;
    private static final int STEP_THIRD = 3;

    /**
     * Phone number sent in the CMCC request.
     */
    private String checkSource;
    /**
     * True from check() until the next notifyResult call; it stops a second run from starting
     * while requests are pending.
     */
    private boolean checking = false;
    /**
     * Steps passed in the current run; check() clears it before sending the requests, so steps
     * from an earlier run do not count.
     */
    List<Integer> passedSteps = new ArrayList<>(3);
    private ArSDKManager.ArOpenListener listener;

    /**
     * Single exit for every outcome: it forwards the verdict and reason to the listener if one is
     * set, then clears checking so check() may start again.
     */
    void notifyResult(boolean b, String reason) {
        PNSLoger.d(TAG, "notifyRES：" + b);
        if (listener != null) {
            listener.notifyAr(b, reason);
        }
        checking = false;
    }

    /**
     * string is the phone number used by checkCmcc; arOpenListener may be null, in which case
     * outcomes are only logged.
     */
    public ArDoorChecker(final Activity act, String string, ArSDKManager.ArOpenListener arOpenListener) {

        if (act == null) {
            return;
        }

        checkSource = string;
        //是否正在校验
        checking = false;
        activityRef = new WeakReference<>(act);
        listener = arOpenListener;

    }


    /**
     * If a run is in progress, this reports false with "check using". Otherwise it resets the
     * passed steps, marks the run as active and sends both requests.
     */
    public void check() {
        //正在校验就返回
        if (checking) {
            notifyResult(false, "check using");
            return;
        }
        //清空检验项目
        passedSteps.clear();

        checking = true;

        runChecks();

    }

    /**
     * Both requests are queued back to back without waiting, so their responses may arrive in
     * either order; onStepPassed copes with both orders.
     */
    private void runChecks() {
        checkCmcc();
        checkActivity();
    }

    /**
     * Synchronized because both response callbacks add to passedSteps. Example: phone passes first
     * giving [1], activity passes next giving [1, 2], and only then is notifyResult(true) called.
     */
    private synchronized void onStepPassed(int step,boolean success) {
        passedSteps.add(step);
        if (passedSteps.contains(STEP_ACTIVITY) && passedSteps.contains(STEP_PHONE)) {
            notifyResult(true,"all ok");
        }
    }


    /**
     * isCmccPhone() true passes STEP_PHONE; anything else, including a null response, ends the run
     * with false.
     */
    void checkCmcc() {
        Response.Listener<CheckISCmccNumRsp> resListener = new Response.Listener<CheckISCmccNumRsp>() {
            @Override
            public void onResponse(CheckISCmccNumRsp checkISCmccNumRsp) {
                onCmccResponse(checkISCmccNumRsp);
            }

            public void onCmccResponse(CheckISCmccNumRsp cmccNumRsp) {
                if (cmccNumRsp != null && cmccNumRsp.isCmccPhone()) {
                    onStepPassed(STEP_PHONE,true);
                } else {
                    // Logs the server message when the response carries a result, otherwise a bare
                    // line.
                    if (cmccNumRsp != null && cmccNumRsp.getResult() != null) {
                        PNSLoger.mustShowMsg(TAG, "checkcmcc false:" + cmccNumRsp.getResult().getMsg());
                    } else {
                        PNSLoger.mustShowMsg(TAG, "checkcmcc false");
                    }

                    notifyResult(false, "phone check error");
                }
            }
        };

        // Any Volley error for this request ends the run with false.
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PNSLoger.mustShowMsg(TAG, "checkcmcc error:" + volleyError);
                notifyResult(false, "phone check error");
            }
        };

        CheckISCmccNumRequest.CheckISCmccNumBuilder cmccNumBuilder = new CheckISCmccNumRequest.CheckISCmccNumBuilder();
        cmccNumBuilder.setPhoneNumber(checkSource);
        CheckISCmccNumRequest request = cmccNumBuilder.build(activityRef.get(), CheckISCmccNumRsp.class,resListener , error);

        // Enqueue only while the activity is alive; the queue is fetched with the Application as
        // context.
        if(activityRef.get() != null) {
            VolleyManager.getInstance().getRequestQueue(activityRef.get().getApplication()).add(request);
        }else {
            PNSLoger.mustShowMsg(TAG, "act null");
        }

    }

    /**
     * Sends brand, CPU info, API level, manufacturer, model and the ArConfig phone; rsp.isEnable()
     * true passes STEP_ACTIVITY, otherwise false is reported.
     */
    void checkActivity() {
        CheckArActivityRequest.CheckArActivityBuilder authBuilder = new CheckArActivityRequest.CheckArActivityBuilder();
        authBuilder.setBrand(android.os.Build.BRAND)
                .setCpu(DeviceUtil.getCpuInfo())
                .setLevel(Build.VERSION.SDK_INT + "")
                .setManufacture(Build.MANUFACTURER)
                .setModel(android.os.Build.MODEL)
                .setPhone(ArConfig.getPhone());

        Response.Listener<CheckArActivityRsp> listener = new Response.Listener<CheckArActivityRsp>() {
            @Override
            public void onResponse(CheckArActivityRsp checkArActivityRsp) {
                onActivityResponse(checkArActivityRsp);
            }

            public void onActivityResponse(CheckArActivityRsp rsp) {

                if (rsp != null && rsp.isEnable()) {
                    onStepPassed(STEP_ACTIVITY,true);
                } else {
                    if (rsp != null && rsp.getResult() != null) {
                        PNSLoger.mustShowMsg("CheckArDoor", "check act false:" + rsp.getResult().getMsg());
                    } else {
                        PNSLoger.mustShowMsg("CheckArDoor", "check act false");
                    }

                    notifyResult(false, "check act :false");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PNSLoger.mustShowMsg(TAG, "checkact error:" + volleyError);

                notifyResult(false, "check act :false");
            }
        };

        // The Application, not the activity, is the context for both the request and the queue.
        CheckArActivityRequest request = authBuilder.build(activityRef.get().getApplication(), CheckArActivityRsp.class, listener, errorListener);
        VolleyManager.getInstance().getRequestQueue(activityRef.get().getApplication()).add(request);
    }
}
