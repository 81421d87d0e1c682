/*
 * Takes a decoded QR code and routes it through server checks to an outcome on the capture screen.
 * dealScanResult, usually started on a worker thread by performScanResult, chooses the path.
 * Trusted links and links judged safe go to handleUrl, other links to a security check, and
 * non-links to remote analysis; links with sceneId=1 enter the login flow. Background steps and
 * network callbacks post message codes to handler rather than calling the activity's UI methods.
 * The handler then shows or hides loading, shows tips, opens the web page or finishes the
 * activity. Every request issued is kept in pendingRequests so that cancelPendingRequests can
 * cancel it.
 */
package com.evledex.scanlib.result;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.evledex.scanlib.R;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.enums.DangerLevel;
import com.evledex.scanlib.interfaces.GetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;
import com.evledex.scanlib.module.web.WebActivity;
import com.evledex.scanlib.net.callback.BaseResponse;
import com.evledex.scanlib.net.callback.ResponseCallback;
import com.evledex.scanlib.net.request.ScanErrorMessages;
import com.evledex.scanlib.net.request.api.AnalyseQRCodeRequest;
import com.evledex.scanlib.net.request.api.BaseRequest;
import com.evledex.scanlib.net.request.api.CheckUrlRequest;
import com.evledex.scanlib.net.request.api.ReportTokenRequest;
import com.evledex.scanlib.net.request.response.body.AnalyseQRCodeResponse;
import com.evledex.scanlib.net.request.response.body.CheckUrlResponse;
import com.evledex.scanlib.net.request.response.body.ReportTokenResponse;
import com.evledex.scanlib.util.DebugConfig;
import com.evledex.scanlib.util.ScanUiController;
import com.evledex.scanlib.util.StringUtils2;
import com.evledex.scanlib.zxing.activity.CaptureActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

/**
 * 扫描结果处理类，根据扫描到二维码处理不同错误和场景
 */
public class ScanResultDealer {
	private static final String TAG = "DealScanResult";

	/**
	 * Message codes handled by handler. Messages run in the order sent, so a RESULT_FAIL sent
	 * before RESULT_FAIL_TIP hides the loading view before the tip appears.
	 */
	private static final int RESULT_DECODE = 0;
	private static final int RESULT_FAIL = 1;
	private static final int RESULT_FAIL_TIP = 2;
	private static final int RESULT_FIN_WITH_URL = 4;
	private static final int RESULT_SHOW_RAWRESULT = 5;
    private static final int RESULT_QUERY_LOGIN_STATUS = 6;
    private static final int RESULT_START_LOGIN = 7;
	private static final int RESULT_END = 8;

	private CaptureActivity activity;

	private ScanUiController scanUiController;

	/**
	 * Requests issued by this object, guarded by the list's own monitor because the scan thread
	 * and callbacks add to it. Entries are removed only in cancelPendingRequests, so finished
	 * requests stay listed until then.
	 */
	private LinkedList<BaseRequest> pendingRequests;
	
	public ScanResultDealer(CaptureActivity activity) {
		this.activity = activity;
        scanUiController = new ScanUiController();
		pendingRequests = new LinkedList<BaseRequest>();
	}

	/**
	 * Posts through handler, so the matching case runs on the handler's looper whatever thread
	 * calls this.
	 */
	private void sendMessage(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

    /**
     * 检查扫描结果链接安全性
     *
     * @param url : 扫描到的url带参
     */
	private void checkUrlSecurity(final String url) {
		// Only an S_OK reply with at least one result is acted on, and only the first result's
		// level counts. Any level other than SECURITY shows the danger prompt, while SECURITY
		// continues to handleUrl. An empty result list or a wrong body type becomes code 999,
		// which getScanFailMessage maps to the generic failure text.
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				// The response object is the request itself; its mType holds the parsed body.
				BaseRequest request = (BaseRequest) response;
				if (request.mType != null && request.mType instanceof CheckUrlResponse) {
					CheckUrlResponse checkUrlResponse = (CheckUrlResponse) request.mType;
					if (checkUrlResponse.code.equals("S_OK")) {
						if (checkUrlResponse.getResults() != null && checkUrlResponse.getResults().size() > 0) {
							CheckUrlResponse.UrlSecurityItem item = checkUrlResponse.getResults().get(0);
							if (!DangerLevel.SECURITY.getValue().equals(item.getLevel())) {
								ScanResultDealer.this.openUrlWithType(item.getLevel(), url);
							} else {
								ScanResultDealer.this.handleUrl(url);
							}
						} else {
							DebugConfig.error(TAG, "The server returned json data illegal");
							ScanResultDealer.this.showScanError(String.valueOf(999), "响应数据解析类型不支持");
						}
					} else {
						ScanResultDealer.this.showScanError(checkUrlResponse.code, checkUrlResponse.summary);
					}
				} else {
					DebugConfig.error(TAG, "checkUrlSecurity: mType is null or is not CheckUrlResponse");
					ScanResultDealer.this.showScanError(String.valueOf(999), activity.getString(R.string.sc_internal_error));
				}
			}

			@Override
			public void onFailure(int errorCode, String errorDetail) {
				ScanResultDealer.this.showScanError(String.valueOf(errorCode), errorDetail);
			}
		};
		// The request is recorded so it can be cancelled; the callback picks the next step once
		// the reply arrives.
		CheckUrlRequest request = RequestManager.getInstance(activity).checkUrl(Collections.singletonList(url), callback);
		synchronized (pendingRequests) { pendingRequests.add(request); }
	}

    private void openUrlWithType(String type, String url) {
        // Loading is hidden first; the second message carries the level and the url in a Bundle
        // and ends in activity.showDangerUrl.
        sendMessage(RESULT_FAIL, null);
        Message message = handler.obtainMessage(RESULT_QUERY_LOGIN_STATUS);
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("url", url);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * 请求登录状态
     *
     * @param url : 扫描到的url带参
     */
	private void handleLoginScene(String url, String sceneId, String uuid) {
        boolean appLoginState = false;
        // With no callback registered, the app counts as logged out, so scanListener is
        // dereferenced below only when it is non-null.
        GetScanParamCallback scanListener = ScanListenerHelper.getInstance().getScanParamCallback();

        DebugConfig.debug(TAG, "getAppLoginState will invoke");
        if (scanListener != null) {
            appLoginState = scanListener.getAppLoginState();
        }
        if (!appLoginState) {
            // Hides loading, then asks the activity to start its login flow.
            sendMessage(RESULT_FAIL, null);
            sendMessage(RESULT_START_LOGIN, null);
        } else {
            DebugConfig.debug(TAG, "getScanLoginParam will invoke");
            ScanLoginParam scanLoginParam = scanListener.getScanLoginParam();
            DebugConfig.debug(TAG, "ScanLoginParam:" + (scanLoginParam != null ? scanLoginParam.toString() : null));

            boolean isUmcLogin = false;
            // Login parameters qualify when a token is present, or when both passId and uid are.
            // For example, an empty token with passId "p" and an empty uid fails this check and
            // goes to dealNotUmcLogin.
            if (scanLoginParam != null &&
                    (!StringUtils2.isEmpty(scanLoginParam.getToken())
                            || (!StringUtils2.isEmpty(scanLoginParam.getPassId()) && !StringUtils2.isEmpty(scanLoginParam.getUid())))) {
                isUmcLogin = true;
            }
            if (isUmcLogin) {
                DebugConfig.debug(TAG, "isUmcLogin");
                reportToken(url, sceneId, uuid, scanLoginParam.getPassId(), scanLoginParam.getUid(),
                        scanLoginParam.getToken(), scanLoginParam.getPhoneMask());
            } else {
                DebugConfig.debug(TAG, "isNotUmcLogin");
                dealNotUmcLogin(url);
            }
        }
	}

    /**
     * 上报token
     *
     * @param url : 扫描到的url带参
     */
	private void reportToken(final String url, String sceneId, String uuid, String passId, String uid,
                             String token, String phoneMask) {
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				BaseRequest request = (BaseRequest) response;
				if (request.mType != null && request.mType instanceof ReportTokenResponse) {
					ReportTokenResponse reportTokenResponse = (ReportTokenResponse) request.mType;
					if (reportTokenResponse.code.equals("S_OK")) {
                        // The url reaching here always carries a sceneId query, so joining with &
                        // keeps it well formed: ...?sceneId=1&uuid=u with appId A becomes
                        // ...?sceneId=1&uuid=u&appId=A&platform=Android.
                        String urlKey = String.format("%s&appId=%s&platform=Android", url, ScanConfig.getInstance(activity).getAppId());
						ScanResultDealer.this.sendMessage(RESULT_FIN_WITH_URL, urlKey);
					} else {
						ScanResultDealer.this.showScanError(reportTokenResponse.code, reportTokenResponse.summary);
					}
				} else {
					DebugConfig.error(TAG, "handleLoginScene: mType is null or is not ReportTokenResponse");
					ScanResultDealer.this.showScanError(String.valueOf(999), activity.getString(R.string.sc_internal_error));
				}
			}

			@Override
			public void onFailure(int errorCode, String errorDetail) {
				// Transport failures pass their numeric code straight through, so 401, 500 or 0
				// produce the network tip.
				ScanResultDealer.this.showScanError(String.valueOf(errorCode), errorDetail);
			}
		};
		ReportTokenRequest request = RequestManager.getInstance(activity).reportToken(sceneId, uuid, passId, uid, token,
                phoneMask, callback);
		synchronized (pendingRequests) { pendingRequests.add(request); }
	}

    /**
     * 处理扫描结果url
     *
     * @param url : 扫描解析到的url或url带参
     */
	private void dealScanResultUrl(String url) {
		if (ScanConfig.getInstance(activity).isTrustedUrl(url)) {
			// 不需要安全校验的链接直接处理
			handleUrl(url);
		} else {
			// 其他链接先进行安全校验
			checkUrlSecurity(url);
		}
	}

    /**
     * 显示扫描错误
     *
     * @param errorCode   : 错误代码
     * @param errorDetail : 错误信息
     */
	private void showScanError(String errorCode, String errorDetail) {
		DebugConfig.error(TAG, "code:" + errorCode + ",summary:" + errorDetail);
		// Two messages in this order: hide loading, then show text chosen from errorCode. For
		// example, 401 gives the network tip and 999 the generic failure tip.
		sendMessage(RESULT_FAIL, null);
		sendMessage(RESULT_FAIL_TIP, ScanErrorMessages.getScanFailMessage(activity, errorCode));
	}

	/**
	 * 处理扫描非标准链接结果
	 *
	 * @param rawResult : 扫描到的二维码
	 */
	private void handleRawResult(Result rawResult) {
		// Non-link text is always sent to the server for analysis.
		remoteAnalyseScanResult(rawResult.getText());
	}

	/**
	 * 处理扫描到的链接
	 *
	 * @param url : 扫描解析到的url
	 */
	private void handleUrl(String url) {
		// An empty url produces no request and no message.
		if (!StringUtils2.isEmpty(url)) {
			Uri data = Uri.parse(url);
			Set<String> set = data.getQueryParameterNames();
			if (!set.contains("sceneId")) {
				remoteAnalyseScanResult(url);
			} else {
				String sceneId = data.getQueryParameter("sceneId");
				String uuid = data.getQueryParameter("uuid");
				// Only a sceneId of exactly "1" enters the login flow; a missing sceneId or any
				// other value, such as "2", goes to remote analysis.
				if ("1".equals(sceneId)) {
					handleLoginScene(url, sceneId, uuid);
				} else {
					remoteAnalyseScanResult(url);
				}
			}
		}
	}

    /**
     * 未取得登录参数时，带上appId、platform和isUmcLogin=2打开页面
     *
     * @param url : 扫描解析到的url
     */
    private void dealNotUmcLogin(String url) {
        DebugConfig.debug(TAG, "dealNotUmcLogin is called");
        // Same as the reportToken success path but adds isUmcLogin=2; the url reaches here with a
        // sceneId query, so & joins the new parameters.
        String urlKey = String.format("%s&appId=%s&platform=Android&isUmcLogin=2", url, ScanConfig.getInstance(activity).getAppId());
        sendMessage(RESULT_FIN_WITH_URL, urlKey);
    }

    /**
     * Built with the no-argument constructor, so every case below runs on the looper of the thread
     * that constructed this object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_DECODE:
                    scanUiController.showLoading(activity);
                    break;
                case RESULT_FAIL:
                    scanUiController.dismissLoading();
                    break;
                case RESULT_FAIL_TIP:
                    String failTip = (String) msg.obj;
                    activity.showScanFailTip(failTip);
                    break;
                case RESULT_FIN_WITH_URL:
                    // Loading is hidden here as well, because success paths send only this code.
                    scanUiController.dismissLoading();
                    finishWithUrl((String) msg.obj);
                    break;
                case RESULT_SHOW_RAWRESULT:
                    String rawResult = (String) msg.obj;
                    activity.showRawResult(rawResult);
                    break;
                case RESULT_QUERY_LOGIN_STATUS:
                    // Shows the danger-url prompt using the type and url that openUrlWithType put
                    // in the Bundle.
                    if (msg.getData() != null) {
                        String type = msg.getData().getString("type");
                        String url = msg.getData().getString("url");
                        activity.showDangerUrl(type, url);
                    }
                    break;
                case RESULT_START_LOGIN:
                    activity.startLogin();
                    break;
                case RESULT_END:
                    // 关闭扫描界面
                    activity.finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 进入指定页面
     *
     * @param urlKey : 需要打开的url
     */
    private void finishWithUrl(String urlKey) {
        // The web page is started before RESULT_END is queued, so the capture activity finishes
        // only after the new page has been requested.
        openWebPage(urlKey);
        sendMessage(RESULT_END, null);
    }

    /**
     * 打开页面
     *
     * @param urlKey : 需要打开的url
     */
	private void openWebPage(String urlKey) {
		Intent intent = new Intent();
        intent.setClass(activity, WebActivity.class);
		// NEW_TASK lets the page start from the given context; with CLEAR_TOP, if WebActivity is
		// already in the task, the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("URL", urlKey);
		activity.startActivity(intent);
	}

	/**
	 * 远程分析扫到的结果
	 *
	 * @param rawResult : 扫描到的二维码链接
	 */
	private void remoteAnalyseScanResult(final String rawResult) {
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				BaseRequest request = (BaseRequest) response;
				if (request.mType != null && request.mType instanceof AnalyseQRCodeResponse) {
					AnalyseQRCodeResponse analyseResponse = (AnalyseQRCodeResponse) request.mType;
					// Non-empty content that is a url is opened; any other text is shown raw after
					// loading is hidden; missing content becomes code 999.
					if (analyseResponse.getData() != null && !StringUtils2.isEmpty(analyseResponse.getData().getContent())) {
						String url = analyseResponse.getData().getContent();
						if (StringUtils2.isUrl(url)) {
							ScanResultDealer.this.sendMessage(RESULT_FIN_WITH_URL, url);
						} else {
							ScanResultDealer.this.sendMessage(RESULT_FAIL, null);
							ScanResultDealer.this.sendMessage(RESULT_SHOW_RAWRESULT, url);
						}
					} else {
						DebugConfig.error(TAG, "The server returned json data illegal");
						ScanResultDealer.this.showScanError(String.valueOf(999), "响应数据解析类型不支持");
					}
				} else {
					DebugConfig.error(TAG, "remoteAnalyseScanResult: mType is null or is not AnalyseQRCodeResponse");
					ScanResultDealer.this.showScanError(String.valueOf(999), activity.getString(R.string.sc_internal_error));
				}
			}

			@Override
			public void onFailure(int errorCode, String errorDetail) {
				ScanResultDealer.this.showScanError(String.valueOf(errorCode), errorDetail);
			}
		};
		AnalyseQRCodeRequest request = RequestManager.getInstance(activity).analyseQRCode(rawResult, callback);
		synchronized (pendingRequests) { pendingRequests.add(request); }
	}

	/**
	 * 取消等待中的请求
	 */
	public void cancelPendingRequests() {
		// The lock is held while cancelling, so no request can be added between the cancel loop
		// and clear.
		synchronized (pendingRequests) {
			if (pendingRequests != null && pendingRequests.size() > 0) {
				for (BaseRequest req : pendingRequests) {
					req.cancel();
				}
				pendingRequests.clear();
			}
		}
	}

    public void performScanResult(final Result result) {
        // Runs the whole chain on a new thread; UI changes still reach the activity through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dealScanResult(result);
            }
        }, "performScanResultThread").start();
    }
	
	/**
	 * 处理扫描结果
	 *
	 * @param result : 扫描结果
	 */
	public void dealScanResult(Result result) {
		// 扫描失败
		if (result == null || StringUtils2.isEmpty(result.getText())) {
			// No RESULT_DECODE has been sent yet, so only the tip is needed, not a RESULT_FAIL.
			sendMessage(RESULT_FAIL_TIP, activity.getString(R.string.sc_scan_fail));
			return;
		}
		String rawResult = result.getText();
		DebugConfig.info(TAG, "扫描结果：" + rawResult);
        ScanProcessListener scanListener = ScanListenerHelper.getInstance().getScanProcessListener();
        // A listener that returns true takes over the result, and the capture screen simply
        // finishes.
        if (scanListener != null && scanListener.onInterceptScanResult(rawResult)) {
            sendMessage(RESULT_END, null);
        } else {
            //显示loading图
            sendMessage(RESULT_DECODE, null);
            // isUrl decides between the link path and server analysis of plain text.
            if (StringUtils2.isUrl(rawResult)) {
                // 扫描结果是链接
                dealScanResultUrl(rawResult);
            } else {
                // 扫描结果不是链接
                handleRawResult(result);
            }
        }
	}
}
