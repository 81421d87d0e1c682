/*
 * A front end the host app calls for sign-in, account, SMS-code, password and free-data features.
 * Most public methods restart a background thread that copies logcat into a file, store the passed
 * appid and appkey in static fields, log the call, and hand the caller's listener to the
 * SsoServiceProxy singleton. The free-data methods query a status through flowAuthn and branch on
 * the returned hret. They either launch an activity that receives the listener through a static
 * field, or upload a statistics log and answer the caller directly. queryFreeDataInfo starts or
 * stops a static Timer that polls tryToGetFlowInfo, and the platform can replace its period. All
 * loop state is static, so every instance shares it.
 */
package com.cmcc.sso.sdk.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.sso.sdk.common.Config;
import com.cmcc.sso.sdk.flow.FlowAlertActivity;
import com.cmcc.sso.sdk.flow.LoadFlowOrderActivity;
import com.cmcc.sso.sdk.flow.OrderFreeFlowActivity;
import com.cmcc.sso.sdk.flow.RemainFlowInfo;
import com.cmcc.sso.sdk.flow.SimDeviceSeparateActivity;
import com.cmcc.sso.sdk.securitycode.SsoSecurityCodeActivity;
import com.cmcc.sso.sdk.util.AppStateUtil;
import com.cmcc.sso.sdk.util.LogFileManager;
import com.cmcc.sso.sdk.util.LogUtil;
import com.cmcc.sso.sdk.util.ShellCommandRunner;
import com.cmcc.sso.sdk.util.SpUtils;
import com.cmcc.sso.sdk.util.SsoServiceProxy;
import com.cmcc.sso.sdk.util.UserPreferenceFlags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {

	/**
	 * Shared guard against starting a second poll loop. It is set before the first poll.
	 * stopLoopForFlowInfo clears it; in one-shot mode (interval <= 0) it is cleared when the
	 * single query returns or is skipped because the app is in the background.
	 */
	static boolean loopRunning = false;
	/**
	 * One Timer for all instances, created lazily by loopWithCertainInterval. It is dropped on
	 * stop because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private static Timer timer = null; 
	private static TimerTask timerTask = null;
	/**
	 * Holds the credentials from the most recent call on any instance; each public method that
	 * takes appid and appkey overwrites both before forwarding.
	 */
	public static String APPID = null;
	public static String APPKEY = null;
	/**
	 * Poll period in minutes. It is seeded from the stored "interval" preference or the caller's
	 * value, and replaced when the platform reports a different one.
	 */
	public static int currentInterval = 0;

	/**
	 * Activities are started from this context with FLAG_ACTIVITY_NEW_TASK, which is needed when
	 * it is not an Activity.
	 */
	Context mContext = null;

	/**
	 * Per-instance copy thread; startLogOutput replaces it once it is null or has finished.
	 */
	private Thread logThread = null;
	
	/**
	 * The logcat copy starts before the version line is logged and before LogFileManager is
	 * initialised.
	 */
	public AuthnHelper(Context context) {
		mContext = context;
		startLogOutput(context);
		LogUtil.info("SSO SDK VERSION: " + Config.CMCC_SSO_SDK_VERION);
		LogFileManager.init(context);
	}

	/**
	 * Picks the file the copy thread appends to, and returns null if it cannot be created. If the
	 * file is missing, or no start time is stored, the current time is saved as the start of a log
	 * period. Outside that period the file is reset and a new period begins. Inside it, a file
	 * over 2 MB is swapped for LogFileManager.nextLogFilePath. Example: a 3,000,000-byte file
	 * within the period exceeds 2,097,152 bytes, so writing moves to the next path.
	 */
	private File initLogFile(Context mContext) {
		File logFilePath = new File(Config.getLogFilePath(mContext));
		if(logFilePath.exists()) {
			String lastLogTime = SpUtils.get4Sp(mContext, "lastLogTime", "");
			LogUtil.debug("last log time: "+lastLogTime);
			if(TextUtils.isEmpty(lastLogTime)) {
				SpUtils.save2Sp(mContext, "lastLogTime", System.currentTimeMillis()+"");
			} else {

				// The size is taken before any reset, so it describes the old file; it is only
				// used in the within-period branch.
				float lengthbyte = logFilePath.length();
				if(!AppStateUtil.isWithinLogPeriod(lastLogTime) ) {
					LogFileManager.resetLogFile(mContext);
					SpUtils.save2Sp(mContext, "lastLogTime", System.currentTimeMillis()+"");
					// The path is read from Config again after the reset.
					logFilePath = new File(Config.getLogFilePath(mContext));
				} else {
					if(lengthbyte > 1024*1024*2) {
						String overloadLogName = LogFileManager.nextLogFilePath(mContext);
						LogUtil.debug(logFilePath.getName() + " log file is full, changing log file to "+overloadLogName);
						logFilePath = new File(overloadLogName);
					}
				}
			}
		} else {
			SpUtils.save2Sp(mContext, "lastLogTime", System.currentTimeMillis()+"");
		}
		// A new or swapped-in path is created empty here; an IOException turns the result into
		// null so the caller starts no thread.
		if(!logFilePath.exists()) {
			try {
				logFilePath.createNewFile();
			} catch (IOException e) {  
				e.printStackTrace();
				logFilePath = null;
			}
		}
		return logFilePath;
	}
	
	/**
	 * Synchronized so two callers on one instance cannot both see no live thread and start two
	 * copies. Because each public method calls this, every call after the previous copy has
	 * finished starts a new one.
	 */
	private synchronized void startLogOutput(Context context) {
		if(logThread == null || (!logThread.isAlive())) {
			if(context == null) {
				return;
			} 
			final File logFile = initLogFile(context);
			if (logFile == null) {
				return;
			}
			// Copies the current logcat output into the log file
			logThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Process logcatProcess = null;
					BufferedReader reader = null;
					OutputStream out = null;
					StringBuffer buffer = null;
					try {
						out = new FileOutputStream(logFile, true);
						// With -d logcat prints the current buffer and exits, so the read loop
						// ends at the end of the buffer instead of following new output.
						String logcat = "logcat -d";
						logcatProcess = ShellCommandRunner.exec(logcat);
						reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
						String str = null;
						buffer = new StringBuffer();
						// Lines are written in batches. The counter reaches 51 before i > 50
						// holds, so each flush carries 51 lines, and the buffer and counter are
						// reset.
						int i = 0;
						while ((str = reader.readLine()) != null) {
							buffer.append(str + "\n");
							i++;
							if (i > 50) {
								if (buffer.toString() != null) {
									out.write(buffer.toString().getBytes());
									out.flush();
									buffer.delete(0,buffer.length());
									i = 0;
								} else {
									i = 0;
									continue;
								}
							}
						}
						// Clearing the logcat buffer after the copy keeps the next run from
						// appending the same lines again. The finally block clears it as well, so
						// a failed copy also clears it.
						ShellCommandRunner.exec("logcat -c");
						LogUtil.debug("thread " + Thread.currentThread().getId() + " log thread stopping ...");
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (logcatProcess != null) {
							logcatProcess.destroy();
						}
						try {
							ShellCommandRunner.exec("logcat -c");
							if (out != null) {
								// Writes the last partial batch of fewer than 51 lines. Only the
								// write depends on this condition; flush and close run whenever
								// the stream was opened.
								if(buffer!=null&&buffer.toString()!=null)
								out.write(buffer.toString().getBytes());
								out.flush();
								out.close();
							}
							if (reader != null) {
								reader.close();
							}
						} catch (IOException e) {

							e.printStackTrace();
						}
					}
				}
			});
			// Daemon so this thread never keeps the process from exiting.
			logThread.setDaemon(true);
			logThread.start();
		}
	}

	/**
	 * Only forwards the flag; how it affects later calls is decided inside the proxy.
	 */
	public void setDefaultUI(boolean isDefaultUI) {
		startLogOutput(mContext);
		LogUtil.info("isDefaultUI = " + isDefaultUI);
		SsoServiceProxy.getInstance(mContext).setDefaultUI(isDefaultUI);
	}

	/**
	 * The result reaches the caller only when the proxy invokes jsonobj; this method returns
	 * nothing itself.
	 */
	public void getAccessToken(String appid, String appkey, String sign,
			String extendParams, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getAccessToken called.");
		SsoServiceProxy.getInstance(mContext).getAccessToken(appid, appkey, sign,
				extendParams, jsonobj);
	}

	public void getAppPassword(String appid, String appkey, String sign,
			String extendParams, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getAppPassword called.");
		SsoServiceProxy.getInstance(mContext).getAppPassword(appid, appkey, sign,
				extendParams, jsonobj);
	}
	
	public void getAppPasswordWithoutCache(String appid, String appkey, String sign,
			String extendParams, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getAppPasswordWithoutCache called.");
		SsoServiceProxy.getInstance(mContext).getAppPasswordWithoutCache(appid, appkey, sign,
				extendParams, jsonobj);
	}

	
	public void getAccessTokenByCondition(String appid, String appkey,
			int openType, String sign, String extendParams, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getAccessTokenByCondition called.");
		SsoServiceProxy.getInstance(mContext).getAccessTokenByCondition(appid, appkey,
				openType, sign, extendParams, jsonobj);
	}

	public void getAppPasswordByCondition(String appid, String appkey,
			int openType, String sign, String extendParams, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getAppPasswordByCondition called.");
		SsoServiceProxy.getInstance(mContext).getAppPasswordByCondition(appid, appkey,
				openType, sign, extendParams, jsonobj);
	}

	/**
	 * Takes no credentials, so APPID and APPKEY keep the values from the last call that set them.
	 */
	public void changeAccount(String extendParams, TokenListener jsonobj) {
		startLogOutput(mContext);
		LogUtil.info("changAccount called.");
		SsoServiceProxy.getInstance(mContext).changeAccount(extendParams, jsonobj);
	}

	public void getAccountList(String appid, String appkey,
			TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getAccountList called.");
		SsoServiceProxy.getInstance(mContext).getAccountList(appid, appkey, jsonobj);
	}

	@Deprecated
	public void cleanSSO(TokenListener jsonobj) {
		startLogOutput(mContext);
		LogUtil.info("cleanSSO called.");
		SsoServiceProxy.getInstance(mContext).cleanSSO(jsonobj);
	}

	public void getSmsCode(final String appid, final String appkey,
			String account, String sms_type, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getSmsCode called.");
		SsoServiceProxy.getInstance(mContext).getSmsCode(appid, appkey, account, sms_type, jsonobj);
	}

	public void checkSmsCode(String appid, String appkey, String account,
			String sms_code, String sms_type, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("checkSmsCode called.");
		SsoServiceProxy.getInstance(mContext).checkSmsCode(appid, appkey, account, sms_code, sms_type, jsonobj);
	}
	
	/**
	 * switchTimeOut is passed through unchanged; this method does not validate it or set the
	 * credential fields.
	 */
	public void selectSimLogin(int simType,
			long switchTimeOut, TokenListener jsonobj) {
		startLogOutput(mContext);
		LogUtil.info("selectSimLogin called.");
		SsoServiceProxy.getInstance(mContext).selectSimLogin(simType,
				switchTimeOut, jsonobj);
	}

	public void registerUser(String appid, String appkey, String account,
			String password, String reserved, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;

		LogUtil.info("registerUser called.");
		SsoServiceProxy.getInstance(mContext).registerUser(appid, appkey, account, password, reserved, jsonobj);
	}

	public void registerForRandom(String appid, String appkey, String account,
			String easyRegister, String reserved, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("registerUser called.");
		SsoServiceProxy.getInstance(mContext).registerForRandom(appid, appkey, account, easyRegister, reserved, jsonobj);
	}
	
	public void resetPassword(String appid, String appkey, String account,
			String password, String reserved, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("resetPassword called.");
		SsoServiceProxy.getInstance(mContext).resetPassword(appid, appkey, account, password, reserved, jsonobj);
	}

	public void resetPwdForRandom(String appid, String appkey, String account,
			String easyResetPwd, String reserved, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("resetPwdForRandom called.");
		SsoServiceProxy.getInstance(mContext).resetPwdForRandom(appid, appkey, account, easyResetPwd, reserved, jsonobj);
	}

	public void changePassword(String appid, String appkey, String account,
			String password, String reserved, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("changePassword called.");
		SsoServiceProxy.getInstance(mContext).changePassword(appid, appkey, account, password, reserved, jsonobj);
	}

	@Deprecated
	public void setConnectUrl(String number, String url) {
		startLogOutput(mContext);
		LogUtil.info("setConnectUrl called.");
		SsoServiceProxy.getInstance(mContext).setConnectUrl(number, url);
	}

	@Deprecated
	public void checkNewVersion(TokenListener jsonobj) {
		startLogOutput(mContext);
		LogUtil.info("checkNewVersion called.");
		SsoServiceProxy.getInstance(mContext).checkNewVersion(jsonobj);
	}

	public void getSimInfo(String appid,String appkey,TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getSimInfo called.");
		SsoServiceProxy.getInstance(mContext).getSimInfo(appid, appkey, jsonobj);
	}

	@Deprecated
	public void sendMessage(String appid, String appkey, String account,
			String msg, int simType, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("sendMessage called.");
		SsoServiceProxy.getInstance(mContext).sendMessage(appid, appkey, account, msg, simType, jsonobj);
	}

	@Deprecated
	public void dial(String appId, String appKey, String tel, int type,
			TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appId;
		APPKEY = appKey;
		LogUtil.info("dial called.");
		SsoServiceProxy.getInstance(mContext).dial(appId, appKey, tel, type, jsonobj);
	}

	@Deprecated
	public void disableLog() {
		startLogOutput(mContext);
		LogUtil.info("disableLog called.");
		SsoServiceProxy.getInstance(mContext).disableLog();
	}

	/**
	 * Does not restart the log copy. The call is logged before the local LogUtil switch changes,
	 * so this line follows the previous setting. The proxy is then told too, keeping both sides in
	 * step.
	 */
	public void enableLog(boolean flag) {
		LogUtil.info("enableLog called: " + flag);
		if (flag) {
			LogUtil.enableLog();
		} else {
			LogUtil.disableLog();
		}
		SsoServiceProxy.getInstance(mContext).enableLog(flag);
	}

	public void getAccessTokenBySimId(String appid, String appkey, int simId,
			TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getAccessTokenBySimId called.");
		SsoServiceProxy.getInstance(mContext).getAccessTokenBySimId(appid, appkey, simId,
				jsonobj);
	}

	public void getAppPasswordBySimId(String appid, String appkey, int simId,
			TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("getAppPasswordBySimId called.");
		SsoServiceProxy.getInstance(mContext).getAppPasswordBySimId(appid, appkey, simId,
				jsonobj);
	}
	
	public void disableWapInWifi() {
		startLogOutput(mContext);
		LogUtil.info("disableWapInWifi called.");
		SsoServiceProxy.getInstance(mContext).disableWapInWifi();
	}
	
	/**
	 * Gets an access token first and opens the security code page, handing the listener to the
	 * proxy, only when that call returns resultCode 102000. Any other result goes straight to the
	 * caller. A null listener returns with no callback. A null result from the token call produces
	 * no callback at all.
	 */
	public void openSecurityCodeActivity(final String appid, final String appkey,
			final String sign, final TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("openSecurityCodeActivity called.");
		if (jsonobj == null) {
			LogUtil.info("openSecurityCodeActivity, listener is null.");
			return;
		}
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)
				|| TextUtils.isEmpty(sign)) {
			LogUtil.info("openSecurityCodeActivity, input param is null.");
			JSONObject obj = new JSONObject();
			try {
				obj.put("resultCode", 102203);
				obj.put("resultString", "input param is null");
				jsonobj.onGetTokenComplete(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		// Built before the token request so the success callback can fill and start it.
		final Intent intent = new Intent(mContext, SsoSecurityCodeActivity.class);
		// Passed to the proxy after the page opens, forwarding its results to the caller's
		// listener.
		final TokenListener listener = new TokenListener() {

			@Override
			public void onGetTokenComplete(JSONObject obj) {
				jsonobj.onGetTokenComplete(obj);
			}
		};
				
		TokenListener iListener = new TokenListener() {
			
			@Override
			public void onGetTokenComplete(JSONObject obj) {
				if (obj != null) {
					int resultCode = obj
							.optInt("resultCode");
					if(resultCode == 102000){
						// The page receives the whole token response as a JSON string under
						// CARRYINFO.
						intent.putExtra("CARRYINFO", obj.toString());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						SsoServiceProxy.getInstance(mContext).openSecurityCodeActivity(appid, appkey,
								sign, listener);
					}else{
						jsonobj.onGetTokenComplete(obj);
					}
				}
			}
		};
		
		// The result of this token request is routed only through iListener above, never directly
		// to the caller.
		getAccessToken(appid, appkey, sign, "default", iListener);
	}
	
	public void operateSecurityCode(String appid, String appkey, String account,
			String contentView, String extendParams, TokenListener jsonobj) {
		startLogOutput(mContext);
		APPID = appid;
		APPKEY = appkey;
		LogUtil.info("operateSecurityCode called.");
		SsoServiceProxy.getInstance(mContext).operateSecurityCode(appid, appkey, account, contentView, extendParams, jsonobj);
	}

	/**
	 * Same as the rand overload with rand null.
	 */
	public void freeDataAuthn(final String appId, final String appKey,
			final TokenListener jsonobj){
		LogUtil.info("freeDateAuth start");
		freeDataAuthn(appId, appKey, null,jsonobj);
	}

	/**
	 * Queries free-data status with action 1. A resultCode other than 102000 uploads a failure log
	 * with businessType queryFlowStatus and answers the caller at once. On success the hret value
	 * selects a case; see needStatisticLog below.
	 */
	public void freeDataAuthn(final String appId, final String appKey,
			final String rand,final TokenListener jsonobj){
		startLogOutput(mContext);
		APPID = appId;
		APPKEY = appKey;
		LogUtil.info("freeDataAuthn with FLOWACTION_QUERY_STATUS. ");
		SsoServiceProxy.getInstance(mContext).flowAuthn(appId, appKey, null, 1, rand, new TokenListener() {
			
			@Override
			public void onGetTokenComplete(JSONObject obj) {
				LogUtil.info(" call back from FLOWACTION_QUERY_STATUS", obj.toString());

				String FlowAuthnTraceid = "";
				// Final so it can be filled inside the switch; it is uploaded only when this
				// method answers the caller itself.
				final Bundle extra = new Bundle();
				JSONObject result = new JSONObject();
				// optInt gives 0 when resultCode is missing, and 0 differs from 102000, so a
				// response without one takes the failure path.
				int resultCode = obj.optInt("resultCode");
				try {
					result.put("resultCode", resultCode);
					result.put("resultString", "success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (resultCode != 102000) {
					try {
						result.put("resultString",
								obj.optString("resultString"));
						FlowAuthnTraceid = obj.optString("traceid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Bundle bundle = new Bundle();
					bundle.putInt("resultCode",resultCode);
					bundle.putString("FlowAuthnTraceid", FlowAuthnTraceid);
					bundle.putString("resultString", obj.optString("resultString"));
					bundle.putString("businessType", "queryFlowStatus");

					SsoServiceProxy.getInstance(mContext).flowAuthnLogUpload(appId,appKey, 1, bundle, new TokenListener() {
						
						@Override
						public void onGetTokenComplete(JSONObject obj) {
							LogUtil.info("flowAuthnLogUpload");
						}
					});
					jsonobj.onGetTokenComplete(result);
				}else{
					
					// A missing hret becomes -1 and falls to the default case.
					int hret = obj.optInt("hret",-1);
					LogUtil.info("callback hret = " + hret);
					int needDialog = obj.optInt("needDialog", -1);
					String msisdn = obj.optString("msisdn");
					String randNum = obj.optString("rand");
					final String separateProtocol = obj.optString("RetMsg");
					final String subTime = obj.optString("subTime");
					FlowAuthnTraceid = obj.optString("traceid");
					
					if (needDialog == 0) {
						LogUtil.debug("not need show free-flow Dialog. ");
					}
					
					try {
						result.put("state", hret);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// When false, a launched activity has taken the caller's listener through its
					// static tokenCallback and is expected to answer later. This method then
					// neither uploads nor calls jsonobj.
					boolean needStatisticLog = true;
					
					switch (hret) {
					case 0:
						LogUtil.debug("已开通-机卡未分离；（正常使用状态）");
						needStatisticLog = true;
						break;
					case 1:

						// Only with needDialog 1 does hret 1 open the separation page; any other
						// value takes the statistics path.
						if (needDialog == 1) {
							LogUtil.debug("已开通-机卡分离");

							// Assigned before startActivity so the page finds the listener. There
							// is one static slot, so a second call before the page answers
							// replaces it.
							SimDeviceSeparateActivity.tokenCallback = jsonobj;
							Intent intent = new Intent(mContext , SimDeviceSeparateActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("appid", appId);
							bundle.putString("appkey", appKey);
							bundle.putString("rand", randNum);
							bundle.putString("msisdn", msisdn);
							bundle.putInt("state", hret);
							bundle.putString("FlowAuthnTraceid", FlowAuthnTraceid);
							bundle.putString("return_json", result.toString());
							bundle.putString("separate_protocol", separateProtocol);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							needStatisticLog = false;
						}else{
							needStatisticLog = true;
						}
						break;
					case 2:
						LogUtil.debug("已开通-未使用免流");
						needStatisticLog = true;
						break;
					case 3:
						LogUtil.debug("IMEI号不在范围内");
						needStatisticLog = true;
						break;
					case 4:
						LogUtil.debug("可订购 ,hret " + hret);
						// rand "-2" suppresses the dialog. Example: rand "-2" and needDialog 1 set
						// needDialog to 0, skip the order page, and report through the statistics
						// path with needDialog 0.
						if("-2".equals(rand)){
							needDialog = 0;
							needStatisticLog = true;
							LogUtil.debug("检测机卡分离不弹窗");
						}

						LogUtil.debug("可订购1");
						if (needDialog == 1) {
					
							LogUtil.debug("可订购2");
							String imeis = obj.optString("imei");
							LogUtil.debug("imeis " + imeis);
							// The key is the prefix, a space and the raw imei string; a stored
							// true means the user earlier asked not to be prompted for these
							// devices.
							String key = "FLOW_USER_REFUSE_ORDER__" + " " + imeis;
							
							boolean choose = UserPreferenceFlags.getBoolean(
									mContext, key, false);
							if (choose == true) {
								LogUtil.debug("用户选择不再提示");
								needStatisticLog = true;
								
								// Only in this case does the upload carry userChooseNotShowAgain.
								extra.putBoolean("userChooseNotShowAgain", true);
							}else{
								LogUtil.debug("用户选择提示");
								
								OrderFreeFlowActivity.tokenCallback = jsonobj;
								Intent intent = new Intent(mContext,OrderFreeFlowActivity.class);
								intent.putExtra("appid", appId);
								intent.putExtra("appkey", appKey);
								intent.putExtra("rand", randNum);
								intent.putExtra("msisdn", msisdn);
								intent.putExtra("state", hret);
								intent.putExtra("return_json", result.toString());
								intent.putExtra("separate_protocol", separateProtocol);
								intent.putExtra("IMEIS", imeis);
								intent.putExtra("subTime",subTime);
								intent.putExtra("subTime", subTime);
								intent.putExtra("FlowAuthnTraceid", FlowAuthnTraceid);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
								needStatisticLog = false;
							}
						}else{
							needStatisticLog = true;
						}
						
						break;
					case 5:
						LogUtil.debug("已退订-机卡分离");
						needStatisticLog = true;
						
						break;
					case 6:
						LogUtil.debug("已退订-过期");
						needStatisticLog = true;
						break;
					default:
						needStatisticLog = true;
						break;
					}
					
					// The caller receives resultCode 102000, resultString "success" and state set
					// to hret. The upload carries the same state plus needDialog after any change
					// made in case 4.
					if (needStatisticLog) {
						
						extra.putInt("state", hret);
						extra.putInt("needDialog", needDialog);
						extra.putString("msisdn", msisdn);
						extra.putString("FlowAuthnTraceid", FlowAuthnTraceid);
						extra.putString("businessType", "queryFlowStatus");
						SsoServiceProxy.getInstance(mContext)
								.flowAuthnLogUpload(appId, appKey,
										1,
										extra, new TokenListener() {

											@Override
											public void onGetTokenComplete(
													JSONObject obj) {
												LogUtil.info("flowAuthnLogUpload finised."+obj.toString());
											}
										});
						jsonobj.onGetTokenComplete(result);
					}
				
				}

			}
		});
	
	}
		
	/**
	 * Performs a flow action given by actionType. Unlike the other overloads it neither restarts
	 * the log copy nor sets the credential fields. On success the caller gets state equal to hret,
	 * then action 5 also opens the info page.
	 */
	public void freeDataAuthn(final String appId, final String appKey,
			String msisdn,final int actionType,String randNum,final TokenListener jsonobj){
		
		LogUtil.info(" freeDataAuthn with username "+msisdn+" , actionId "+actionType);
		
		SsoServiceProxy.getInstance(mContext).flowAuthn(appId, appKey, msisdn, actionType, randNum, new TokenListener() {
			
			@Override
			public void onGetTokenComplete(JSONObject obj) {
				
				LogUtil.info(" call back from freeDataAuthn with action", obj.toString());
				
				JSONObject result = new JSONObject();
				int resultCode = obj.optInt("resultCode");
				try {
					result.put("resultCode", resultCode);
					result.put("resultString", "success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (resultCode != 102000) {
					try {
						result.put("resultString",
								obj.optString("resultString"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonobj.onGetTokenComplete(result);
				}else{
					
					// Here a missing hret becomes 0, not -1 as in the status query above.
					int hret = obj.optInt("hret");
					int needDialog = obj.optInt("needDialog");
					try {
						result.put("state", hret);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The caller is answered before the info page is requested.
					jsonobj.onGetTokenComplete(result);

					if (actionType == 5) {
						showFreeDataInfo(appId, appKey);
					}
				}
			
			}
		});
		
	
	}
	
	/**
	 * Needs an appId of at least 6 characters. It queries status with rand "-1" and opens
	 * LoadFlowOrderActivity whatever comes back: with a null response the token stays null, and
	 * the page still opens.
	 */
	public void showFreeDataInfo(final String appId, final String appKey){
		
		startLogOutput(mContext);
		APPID = appId;
		APPKEY = appKey;
		
		if (TextUtils.isEmpty(appId) || appId.length() < 6) {
			LogUtil.error("showFreeDataInfo param appid error");
			return ;
		}
		
		SsoServiceProxy.getInstance(mContext).flowAuthn(appId, appKey, null, 1, "-1", new TokenListener() {
			
			@Override
			public void onGetTokenComplete(JSONObject jsonobj) {
				
				String token = null;
				
				if (jsonobj != null) {
					token = jsonobj.optString("token");
				}else{
					LogUtil.error("onGetTokenComplete callback jsonobject is null.");
				}
				
				LogUtil.debug("token is empty: " + TextUtils.isEmpty(token));
				
		        // A 32-character hex UUID with its dashes removed, cut to the first 24 characters,
		        // used as msgId.
		        String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
				Intent intent = new Intent(mContext, LoadFlowOrderActivity.class);
				String webUrl = "https://dev.operator.example/rwk/terminal4g/show4GTerminalFlow.action?msgId="+uuid+"&appId="+appId+"&token="+token;
				LogUtil.info("webUrl msgId = " + uuid);
				intent.putExtra("flowFreeWebUrl", webUrl);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LogUtil.debug("调起WebView加载页面");
				mContext.startActivity(intent);

			}
		}); 
	};
	
	/**
	 * With needDialog true it queries status. Only hret 0 with no loop running starts polling: a
	 * one-shot query when interval <= 0, otherwise a timed loop. A missing hret also reads as 0
	 * here. With needDialog false it stops any running loop.
	 */
	public void queryFreeDataInfo(final String appId, final String appKey, boolean needDialog, final int interval){
		
		startLogOutput(mContext);
		APPID = appId;
		APPKEY = appKey;
		
		if (needDialog) {

			
			SsoServiceProxy.getInstance(mContext).flowAuthn(appId, appKey, null, 1, null, new TokenListener() {
				
				@Override
				public void onGetTokenComplete(JSONObject jsonobj) {
					if (jsonobj == null) {
						LogUtil.info("Return jsonobj is null,Stop loop.");
						return ;
					}
					int hret = jsonobj.optInt("hret");
					if (hret == 0) {
						if (!loopRunning) {
							// Set before starting so a second status callback cannot start another
							// loop.
							loopRunning = true;
							
							if (interval <= 0) {
								tryToGetFlowInfo(appId, appKey, interval);
							} else {
								startLoopForFlowInfo(appId, appKey, interval);
							}
						}
					}else{
						LogUtil.info("Return hret not 0. There is no need for continuing loop in this invoking.");
						return ;
					}
				
				}
			}); 
		}else{
			if (loopRunning) {
				stopLoopForFlowInfo();
			}
		}
		
	}
	
	/**
	 * Polls with action 5 and is skipped entirely while the app is in the background. In one-shot
	 * mode the flag is cleared so a later query can run. In loop mode the timer keeps firing and
	 * later polls try again.
	 */
	final void tryToGetFlowInfo(final String appId, final String appKey, final long interval) {
		if (AppStateUtil.isAppInBackground(mContext)) {
			LogUtil.debug("app is in background ignore...");
			if (interval <= 0) {
				loopRunning = false;
			}
			return;
		}
		SsoServiceProxy
				.getInstance(mContext)
				.flowAuthn(appId, appKey, null,
						5, null,
						new TokenListener() {
							
							@Override
							public void onGetTokenComplete(JSONObject jsonobj) {
								// Cleared first so a one-shot query can be repeated even if
								// handling the response fails.
								if (interval <= 0) {
									loopRunning = false;
								}
								
								LogUtil.error("jsonobj = " + jsonobj);
								Bundle extra = new Bundle();
								if (jsonobj != null) {
									
									String needDialog = jsonobj.optString("needDialog");
									String threshold = jsonobj.optString("threshold");
									String traceid = jsonobj.optString("traceid");
									
						
									// A dialog is considered only when the platform sends
									// needDialog as the string "1".
									if (!TextUtils.isEmpty(needDialog) && "1".equals(needDialog)) {
										LogUtil.warn("Free flow runs over alerting threshold && Platform tells that we need dialog alerting user.");
										
										RemainFlowInfo remainFlow = new RemainFlowInfo();
										
										try {
											if (!TextUtils.isEmpty(threshold)) {
												JSONArray arrays = new JSONArray(threshold);
												
												LogUtil.debug("current jsonArray = " + arrays.toString());
												
												// It stops at the first index that holds no JSON
												// object.
												int length = arrays.length();
												
												for (int i = 0; i < length; i++) {
													JSONObject jsonObject = arrays.optJSONObject(i);
													if (jsonObject == null) {
														LogUtil.debug("i = " + i);
														break;
													}else{
														LogUtil.debug("current jsonobject = " + jsonObject.toString());
													}
													// Only remain values "50", "10" and "0" are kept,
													// each with its promptTime. Other values are
													// ignored, and a later entry with the same value
													// overwrites an earlier one.
													String remain = jsonObject.optString("remain");
													if ("50".equals(remain)) {
														remainFlow.setRemain50(remain);
														remainFlow.setPromptTime50(jsonObject.optString("promptTime"));
													}
													if ("10".equals(remain)) {
														remainFlow.setRemain10(remain);
														remainFlow.setPromptTime10(jsonObject.optString("promptTime"));
													}
													if ("0".equals(remain)) {
														remainFlow.setRemain0(remain);
														remainFlow.setPromptTime0(jsonObject.optString("promptTime"));
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										// The alert opens only if at least one of the three levels
										// was found, and only then is businessType set for the
										// upload.
										if (!TextUtils.isEmpty(remainFlow.getRemain50()) || !TextUtils.isEmpty(remainFlow.getRemain10()) || !TextUtils.isEmpty(remainFlow.getRemain0())) {
											
											showDialogForFlow(remainFlow);
											extra.putString("businessType", "ShowqueryFlowRemainPage");

										}
									}else{
										
										LogUtil.info("platform return needDialog value 0,so there is no need showing dialog.");
									}
								
									
									try {
										// This local string hides the interval parameter. Example:
										// the platform sends "30" while currentInterval is 60. The
										// value is stored, currentInterval becomes 30, and the
										// loop restarts with its first poll after 1,800,000 ms and
										// every 30 minutes after that. This also happens after a
										// one-shot query, so a platform value can start a
										// repeating loop.
										String interval = jsonobj.optString("interval");
										if (!TextUtils.isEmpty(interval)) {

											long idl = Long.parseLong(interval);
											if (idl != currentInterval) {
												long long1 = Long.parseLong(jsonobj
														.optString("interval"));
												SpUtils.save2Sp(mContext, "interval",
														jsonobj.optString("interval"));
												currentInterval = (int) long1;
												
												stopLoopForFlowInfo();
												// delay in milliseconds, period in minutes
												loopWithCertainInterval(appId, appKey,
														long1 * 60 * 1000, long1);
											}
										}
									} catch (NumberFormatException e) {
										// A non-numeric interval leaves the stored value and any
										// running loop unchanged.
										LogUtil.error("从平台获取interval异常，仍原周期轮询");
										e.printStackTrace();
									}
									
									extra.putString("FlowAuthnTraceid", traceid);
									extra.putString("threshold", threshold);
									extra.putString("needDialog", needDialog);

									// The upload runs for every non-null response, whether or not
									// a dialog was shown.
									SsoServiceProxy.getInstance(mContext).flowAuthnLogUpload(appId, appKey, 1, extra, new TokenListener() {
										
										@Override
										public void onGetTokenComplete(JSONObject obj) {
											LogUtil.info("flowAuthnLogUpload");
										}
									});
									
								} else {
									LogUtil.error("onGetTokenComplete callback jsonobject is null.");
								}
								
								
							}
						});
	}
	
	/**
	 * A stored positive interval wins over the caller's value. The stored string must parse as an
	 * int, otherwise Integer.parseInt throws; the default "0" selects the caller's interval. The
	 * first poll runs at once.
	 */
	final void startLoopForFlowInfo(final String appId, final String appKey, final int interval) {
		
		int pre_interval = Integer.parseInt(SpUtils.get4Sp(mContext, "interval", "0"));
		
		if (pre_interval <= 0) {
			currentInterval = interval;
		}else{
			currentInterval = pre_interval;
		}
		loopWithCertainInterval(appId, appKey,
				0, currentInterval);
		LogUtil.warn("start looping for flow...");
	}
		
	// delay is in milliseconds, interval in minutes
	final void loopWithCertainInterval(final String appId, final String appKey,
			final long delay, final long interval) {

		if (timer == null) {
			timer = new Timer();
		}
		// The field keeps only the newest task; each call adds one more task to the shared timer.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				tryToGetFlowInfo(appId, appKey, interval);
			}
		};

		// The period is minutes times 60,000 ms, so 15 gives 900,000 ms. Timer.schedule rejects a
		// period of zero or less, so interval must be positive.
		timer.schedule(timerTask, delay, 1000L * (60L * interval));

		loopRunning = true;

	}
	
	/**
	 * Cancelling the Timer discards every task scheduled on it. Both fields are nulled so the next
	 * loop builds a fresh Timer.
	 */
	final void stopLoopForFlowInfo() {
		loopRunning = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		LogUtil.warn("stop looping for flow...");
	}
	
	/**
	 * Shows the remaining-flow alert with the parsed thresholds as the extra remainflowinfo.
	 */
	final void showDialogForFlow(RemainFlowInfo remainFlowInfo){
		Intent intent = new Intent(mContext,FlowAlertActivity.class);
		intent.putExtra("remainflowinfo", remainFlowInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
