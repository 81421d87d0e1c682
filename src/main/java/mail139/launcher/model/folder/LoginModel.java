/*
 * Handles the login requests that deliver routes by requestId. It makes network calls for password
 * login, picture and SMS verify codes, UMC authentication and the dispatch URL, and it stores
 * login data locally, encrypted with key pairs kept in Preferences. Each network method builds a
 * URL, headers and a request object and calls doCustomRequest. Success puts the response on the
 * event and dispatches it, and errors go to customResponseErrorHandle. The saved username and
 * password use a 512-bit "show" key pair, and the full AccountInfo JSON uses a separate 1024-bit
 * "account" pair. Writers call notifyAll on the Preferences instance, and getAccountInfo waits on
 * that same monitor for up to a second when the record is still missing.
 */
package mail139.launcher.model.folder;

import android.os.Bundle;
import android.text.TextUtils;

import event.base.Event;
import event.base.EventConsumer;
import event.base.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.SimpleAccountInfo;
import mail139.launcher.bean.UmcLoginInfo;
import mail139.launcher.model.base.BaseModel;
import mail139.launcher.model.base.manager.ModelManager;
import mail139.launcher.model.biz.LoginBiz;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.request.AccountLoginRequest;
import mail139.launcher.net.request.CheckVerifyPicRequest;
import mail139.launcher.net.request.DispatchUrlRequest;
import mail139.launcher.net.request.GetSmsCodeRequest;
import mail139.launcher.net.request.UmcAuthLoginRequest;
import mail139.launcher.net.request.UmcToMail139LoginRequest;
import mail139.launcher.net.request.VerifycodeLoginRequest;
import mail139.launcher.net.result.AccountLoginResult;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.Preferences;

import cn.evledex.crypto.CryptoUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class LoginModel extends BaseModel implements EventConsumer<Bundle, Response2>, LoginBiz {

	private final static String TAG = "LoginModel";

	/**
	 * A private Constructor prevents any other class from instantiating.
	 */
	private LoginModel() {
	}

	/**
	 * 保存留存在本地的用户的用户名和密码
	 */
	@Override
	public void saveLocalLoginAccount(final Event<Bundle, Response2> event) {
		// The caller puts the plain account under "key_save_account" and the password under
		// "key_save_password", and the encrypted results are written back under the same two keys.
		Bundle param = event.params;
		String tmpAccount = param.getString("key_save_account");
		String tmpPassword = param.getString("key_save_password");
		// An empty or null account ends the call with a failed Response2 and leaves the stored
		// values untouched.
		if (TextUtils.isEmpty(tmpAccount)) {
			Logger.error(TAG, "save local account info error!account is null!");
			event.response = new Response2(false, null, null, "", event.actionId);
			event.dispatch(event);
			return;
		} else {
			// The 512-bit "show" key pair is created once and reused, and getLocalLoginAccount
			// later needs the private half to read the values back.
			String privateKey = Preferences.getInstance().getString(
					"key_private_for_show");
			String publicKey = Preferences.getInstance().getString("key_public_for_show");
			// If either half is missing, both halves are removed and a new pair is generated, so
			// the stored halves always belong to the same pair. Values encrypted under an earlier
			// pair cannot be decrypted with the new private key.
			if (TextUtils.isEmpty(privateKey) || TextUtils.isEmpty(publicKey)) {
				Preferences.getInstance().remove("key_private_for_show");
				Preferences.getInstance().remove("key_public_for_show");
				// The map holds raw key bytes under "private" and "public", and each half is
				// Base64-encoded into a string before it is stored.
				Map keyPair = CryptoUtils.generateKeyPair(512);
				privateKey = CryptoUtils.encodeToString(CryptoUtils.base64Encode((byte[]) keyPair
						.get("private")));
				publicKey = CryptoUtils.encodeToString(CryptoUtils.base64Encode((byte[]) keyPair
						.get("public")));
				Preferences.getInstance().putString("key_private_for_show", privateKey);
				Preferences.getInstance().putString("key_public_for_show", publicKey);
			}
			try {
				// The stored public key is Base64-decoded and parsed. The account is encrypted
				// with the flag set to true, while getLocalLoginAccount decrypts with the private
				// key and the flag set to false.
				byte[] pubKey = CryptoUtils.parseKey(CryptoUtils.base64Decode(publicKey));
				String encryptAccount = CryptoUtils.encodeToString(CryptoUtils.encrypt(
						tmpAccount.getBytes(), pubKey, true));//加密保存
				Preferences.getInstance().putString("key_save_account", encryptAccount);
				Logger.debug(TAG, "save local account info successfully!\n"
						+ "encrypt data : secretAccount = " + encryptAccount);
				
				//不为空才保存本地
				if(!TextUtils.isEmpty(tmpPassword)){
					// The password key is written only when a password was given.
					String encryptPassword = CryptoUtils.encodeToString(CryptoUtils.encrypt(tmpPassword.getBytes(), pubKey, true));//加密保存
					Preferences.getInstance().putString("key_save_password", encryptPassword);
					Logger.debug(TAG, ">>>>>secretPasswor = " + encryptPassword);
				}
				
				// This wakes any thread blocked in getAccountInfo's wait on the Preferences
				// monitor so it can re-read the stored keys.
				synchronized (Preferences.getInstance()) {
					Preferences.getInstance().notifyAll();
				}
				// Success carries no data, because the caller only needs to know the save
				// finished.
				event.response = new Response2(true, null, null, "", event.actionId);
				event.dispatch(event);
			} catch (Exception e) {
				if (Logger.DEBUG) {
					e.printStackTrace();
				}
				// Any parse or encrypt failure is reported as a failed response instead of being
				// thrown to the event pipeline.
				event.response = new Response2(false, null, null, "", event.actionId);
				event.dispatch(event);
				return;
			}
		}
	}

	/**
	 * 获取保存的用户名和密码
	 */
	@Override
	public void getLocalLoginAccount(final Event<Bundle, Response2> event) {
		// The stored values are Base64 ciphertext produced by saveLocalLoginAccount with the
		// "show" public key.
		String secretAccount = Preferences.getInstance().getString("key_save_account");
		String secretPassword = Preferences.getInstance().getString("key_save_password");
		String privateKey = Preferences.getInstance().getString("key_private_for_show");
		// Without the account or the private key nothing can be recovered, so all four "show"
		// entries are cleared before the failure is reported. A stored password alone is not
		// enough.
		if (TextUtils.isEmpty(secretAccount) || TextUtils.isEmpty(privateKey)) { 
			Preferences.getInstance().remove("key_private_for_show");
			Preferences.getInstance().remove("key_public_for_show");
			Preferences.getInstance().remove("key_save_password");
			Preferences.getInstance().remove("key_save_account");
			event.response = new Response2(false, null, null, "", event.actionId);
			event.dispatch(event);
			// The log runs after dispatch and prints the stored values as they are.
			Logger.error(
					TAG,
					"get local login info error!account or primarykey is null!\n"
							+ ">>>>account = " + secretAccount + ";\n" + ">>>>password = "
							+ secretPassword + ";\n" + ">>>>primarykey = " + privateKey);
			return;
		}
		try {
			String accountValue = "";
			String passwordValue = "";
			// The same private key decrypts both fields, and each ciphertext is Base64-decoded
			// first.
			byte[] priKey = CryptoUtils.parseKey(CryptoUtils.base64Decode(privateKey));
			byte[] decryptAccount = CryptoUtils.decrypt(CryptoUtils.base64Decode(secretAccount),
					priKey, false);
			accountValue = new String(decryptAccount);//解密用户名
			
			// The password is optional. When it is absent, passwordValue stays "" and the response
			// still succeeds with just the account.
			if(!TextUtils.isEmpty(secretPassword)){
				byte[] decryptPassword = CryptoUtils.decrypt(CryptoUtils.base64Decode(secretPassword), priKey, false);
				passwordValue = new String(decryptPassword);//解密密码
			}
			
			SimpleAccountInfo account = new SimpleAccountInfo(accountValue,passwordValue);
			
			// If toJson returns null, the response is still marked successful but carries null
			// data, so callers must check the payload.
			String accountStr = toJson(account);
			byte[] accountInfo = null;
			if (accountStr != null) {
				accountInfo = accountStr.getBytes();
			}
			event.response = new Response2(true, accountInfo, null, "", event.actionId);
			event.dispatch(event);
			Logger.error(TAG, "get local account info successfully!");
		} catch (Exception e) {
			if (Logger.DEBUG) {
				e.printStackTrace();
			}
			event.response = new Response2(false, null, null, "", event.actionId);
			event.dispatch(event);
			return;
		}
	}

	/**
	 * 账户登录
	 */
	@Override
	public void accountLogin(final Event<Bundle, Response2> event) {
		// The verify code and agent id default to "" when absent, so a first login without a
		// picture code sends empty values instead of null.
		String account = event.params.getString("key_account");
		String password = event.params.getString("key_password");
		String validcode = event.params.getString("key_verify_code","");//输入的验证码
		String agentid = event.params.getString("key_agent_id","");//验证码所在的页面cookie
		// The millisecond timestamp makes each login URL distinct.
		String url = "https://mail.10086.cn/login/inlogin.action?cguid=" + new Date().getTime();
		// The password gets a fixed prefix and then goes through CryptoUtils.encryptPassword. The
		// raw password is never put in the request.
		String pwd = CryptoUtils.encryptPassword("fetion.com.cn:" + password);
		AccountLoginRequest accountLoginRequest = new AccountLoginRequest(account, pwd,validcode,agentid);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/xml");
		headers.put("Accept-Encoding", "gzip,deflate");
		printRequest(url,accountLoginRequest);
		// The response is passed on unchanged. Parsing the login result is left to whoever handles
		// the dispatched event.
		doCustomRequest(true,event.actionId,accountLoginRequest, headers, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg, event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				event.response = response;
				event.dispatch(event);
			}
		},url);
	}

	/**
	 * 保存获取到的各种登录信息
	 */
	@Override
	public void saveLoginAccountInfo(final Event<Bundle, Response2> event) {
		// All inputs come from earlier steps of the login flow: the parsed login result, the
		// dispatch URL, and the UMC authentication result.
		String account = event.params.getString("key_account");
		String password = event.params.getString("key_password");
		AccountLoginResult loginResult = (AccountLoginResult) event.params.getSerializable("key_account_login_info");
		String dispatchUrl = event.params.getString("key_dispatch_url");
		UmcLoginInfo.Response umcLoginInfo = (UmcLoginInfo.Response) event.params.getSerializable("key_umc_auth_login_info");
		// The login type defaults to -1 when the caller did not set one.
		int loginType = event.params.getInt("key_login_type",-1);
		// loginResult and umcLoginInfo must both be present, otherwise the dereferences below
		// throw NullPointerException before any response is dispatched.
		AccountLoginResult.WrapResult wrapResult = loginResult.getVar();

		//用户所有的登陆信息
		AccountInfo info = new AccountInfo();
		info.setLoginTime(System.currentTimeMillis());
		info.setLoginType(loginType);

		//用户登陆凭证
		info.setAccount(account);
		info.setPassword(password);

		//经过新账号登陆后需要处理的信息
		info.setMaildomain(wrapResult.getMaildomain());
		info.setPartid(wrapResult.getPartid());
		info.setProv(wrapResult.getProv());
		info.setRmkey(wrapResult.getRmkey());
		info.setSid(wrapResult.getSid());

		List<AccountLoginResult.WrapConfig> configs = wrapResult.getConfigs();

		String skin = "";
		// The config list is scanned in full and the last entry whose id equals "44"
		// (case-insensitive) supplies val2. Other entries leave skin unchanged.
		for(AccountLoginResult.WrapConfig config : configs){
			skin = "44".equalsIgnoreCase(config.getId()) ? config.getVal2():skin;
		}

		// With no matching entry, or an empty val2, the skin falls back to "Blue".
		// buildCookieString has no such fallback and writes an empty value.
		if(!TextUtils.isEmpty(skin)){
			info.setSkin(skin);
		}else{
			info.setSkin("Blue");
		}

		String uin = wrapResult.getUin();
		info.setUin(uin);

		info.setUserAttrType(wrapResult.getUserAttrType());

		String userNumber = wrapResult.getUserNumber();
		// A 13-character user number loses its first two characters, for example "1234567890123"
		// becomes "34567890123". Any other length is kept as is.
		info.setUserNumber(userNumber.length() == 13 ? userNumber.substring(2) : userNumber);

		info.setUserType(wrapResult.getUserType());

		// The last four characters of uin are appended as k. For example, uin "123456789" gives
		// "&clientId=10713&k=6789". A uin shorter than four characters makes substring throw.
		info.setDispatchUrl(dispatchUrl + "&clientId=10713&k=" + uin.substring(uin.length() - 4));

		info.setSimId(umcLoginInfo.getSimId());

		info.setPassid(umcLoginInfo.getPassid());
		info.setUid(umcLoginInfo.getUid());
		info.setToken(umcLoginInfo.getToken());

		// The cookie string is rebuilt from the same login result, so it repeats the skin,
		// user-number and k rules used above.
		info.setCookies(buildCookieString(loginResult));

		// The whole record is stored encrypted, and the same JSON is returned in the response. The
		// response reports success even if saveSecretAccountInfo swallowed an encryption error.
		String accountInfo = toJson(info);

		saveSecretAccountInfo(accountInfo);
		event.response = new Response2(true, accountInfo != null ? accountInfo.getBytes() : null, null, "", event.actionId);
		event.dispatch(event);
	}

	/**
	 * Builds a semicolon-separated cookie header from the login result, the same shape a browser
	 * session would send. Several names carry the four-character suffix k taken from the end of
	 * uin.
	 */
	private String buildCookieString(AccountLoginResult result){

		AccountLoginResult.WrapResult wrap = result.getVar();

		List<AccountLoginResult.WrapConfig> configList = wrap.getConfigs();

		String skin = "";
		for(AccountLoginResult.WrapConfig conf : configList){
			skin = "44".equalsIgnoreCase(conf.getId()) ? conf.getVal2():skin;
		}

		String userNumber = wrap.getUserNumber();
		userNumber = userNumber.length() == 13 ? userNumber.substring(2) : userNumber;
		String uin = wrap.getUin();
		String k = uin.substring(uin.length() - 4);

		StringBuffer cookieSbf = new StringBuffer();

		// The Os_SSO_ cookie is named after the sid, and its value is the MD5 of the sid followed
		// by a fixed number. UserData is always sent empty.
		cookieSbf.append("RMKEY=").append(wrap.getRmkey()).append(";")
				.append("UserData=;")
				.append("cookiepartid=").append(wrap.getPartid() + ";")
				.append("cookiepartid").append(k).append("=").append(wrap.getPartid()).append(";")
				.append("Os_SSO_" + wrap.getSid() + "=").append(CryptoUtils.md5(wrap.getSid() + "2930483" + "") + ";")
				.append("Os_SSo_Sid=").append(wrap.getSid()).append(";")
				.append("uin=").append(uin).append(";")
				.append("html5SkinPath").append(k).append("=").append(skin).append(";")
				.append("login_UserNumber").append("=").append(userNumber).append(";")
				.append("provCode").append(k).append("=").append(wrap.getProv()).append(";");

		return cookieSbf.toString();
	}


	/**
	 * Encrypts the AccountInfo JSON with the 1024-bit "account" public key and stores it as one
	 * Base64 string, together with an MD5 of that string under "key_md5_verify". getAccountInfo
	 * reverses this.
	 */
	private void saveSecretAccountInfo(String accountInfo) {
		if (!TextUtils.isEmpty(accountInfo)) {
			ByteArrayOutputStream bout = null;
			String privateKey = Preferences.getInstance().getString(
					"key_private_for_account");
			String publicKey = Preferences.getInstance().getString(
					"key_public_for_account");
			// As with the "show" pair, a missing half replaces both halves, and any previously
			// stored record becomes undecryptable.
			if (TextUtils.isEmpty(privateKey) || TextUtils.isEmpty(publicKey)) {
				Preferences.getInstance().remove("key_private_for_account");
				Preferences.getInstance().remove("key_public_for_account");
				Map keyPair = CryptoUtils.generateKeyPair(1024);
				privateKey = CryptoUtils.encodeToString(CryptoUtils.base64Encode((byte[]) keyPair
						.get("private")));
				publicKey = CryptoUtils.encodeToString(CryptoUtils.base64Encode((byte[]) keyPair
						.get("public")));
				Preferences.getInstance().putString("key_private_for_account",
						privateKey);
				Preferences.getInstance().putString("key_public_for_account", publicKey);
			}
			try {
				byte[] pubKey = CryptoUtils.parseKey(CryptoUtils.base64Decode(publicKey));
				bout = new ByteArrayOutputStream();
				byte[] source = accountInfo.getBytes();
				//按117字节分段加密
				int offset = 0;
				// The plaintext is encrypted in chunks of at most 117 bytes and the encrypted
				// chunks are appended in order. getAccountInfo reads the result back in 128-byte
				// blocks, so each encrypted chunk must be exactly 128 bytes for the blocks to line
				// up.
				while (offset < source.length) {
					// For example, 300 bytes of JSON give chunks of 117, 117 and 66 bytes, which
					// means three encrypted blocks.
					int length = offset + 117 > source.length ? source.length
							- offset : 117;
					byte[] sourceToEncrypt = new byte[length];
					System.arraycopy(source, offset, sourceToEncrypt, 0, length);
					bout.write(CryptoUtils.encryptChunk(sourceToEncrypt, pubKey));
					offset += length;
				}
				// The MD5 is taken over the Base64 text itself, not over the plaintext.
				String secretAccount = CryptoUtils.encodeToString(CryptoUtils.base64Encode(bout
						.toByteArray()));
				Preferences.getInstance().putString("key_login_account_info", secretAccount);
				String MD5Verify = CryptoUtils.md5(secretAccount);
				Preferences.getInstance().putString("key_md5_verify", MD5Verify);
				Logger.debug(TAG, "save login account info successfully!");
				Logger.debug(TAG, "secret account = " + secretAccount);
			} catch (Exception e) {
				// Failures are only printed in debug builds. The caller gets no signal, and any
				// previously stored record is left in place.
				if (Logger.DEBUG) {
					e.printStackTrace();
				}
			} finally {
				if (bout != null) {
					try {
						bout.close();
					} catch (IOException e) {
					}
				}
			}
			// Waiters in getAccountInfo are notified even when encryption failed, so they wake,
			// re-check and may find nothing.
			synchronized (Preferences.getInstance()) {
				Preferences.getInstance().notifyAll();
			}
		} else {
			Logger.error(TAG, "save account login info failed!parse json error!");
		}
	}

	/**
	 * 获取登陆信息的内存录串
	 */
	@Override
	public void getAccountInfo(final Event<Bundle, Response2> event) {
		// Returns the decrypted AccountInfo JSON bytes, or a failed response when nothing can be
		// recovered.
		byte[] accountInfoData = getAccountInfo();
		if (accountInfoData == null) {
			event.response = new Response2(false, null, null, "", event.actionId);
			event.dispatch(event);
			return;
		} else {
			event.response = new Response2(true, accountInfoData, null, "", event.actionId);
			event.dispatch(event);
		}
	}

	@Override
	public byte[] getAccountInfo(){
		String secretAccountInfo = Preferences.getInstance().getString("key_login_account_info");
		String privateKey = Preferences.getInstance().getString(
				"key_private_for_account");
		// A missing record may mean a save is still in progress, so the method waits once before
		// giving up.
		if (TextUtils.isEmpty(secretAccountInfo) || TextUtils.isEmpty(privateKey)) {
			//等待登陆信息保存完成
			try {
				synchronized (Preferences.getInstance()) {
					// It waits on the Preferences monitor that the save methods notify. It wakes
					// early on notifyAll, otherwise after 1000 ms. An interrupt is swallowed, and
					// the finally block re-checks either way.
					Preferences.getInstance().wait(1000L);
				}
			} catch (InterruptedException e) {
			} finally {
				secretAccountInfo = Preferences.getInstance().getString("key_login_account_info");
				privateKey = Preferences.getInstance().getString(
						"key_private_for_account");
				if (TextUtils.isEmpty(secretAccountInfo) || TextUtils.isEmpty(privateKey)) {
					// Still missing after the wait, every "account" entry is cleared, so a
					// half-written record cannot be used later.
					Preferences.getInstance().remove("key_login_account_info");
					Preferences.getInstance().remove("key_private_for_account");
					Preferences.getInstance().remove("key_public_for_account");
					Preferences.getInstance().remove("key_md5_verify");
					Logger.error(TAG,
							"get login account info failed!maybe primarykey or account info is null");
					Logger.error(TAG, ">>>secretAccountInfo = " + secretAccountInfo);
					Logger.error(TAG, ">>>>primaryKey = " + privateKey);
					return null;
				}
			}

		}
		byte[] accountInfoData = null;
		ByteArrayOutputStream bout = null;
		try {
			// The private key and the stored text are both Base64-decoded and passed through
			// parseKey before the block-wise decryption.
			byte[] priKey = CryptoUtils.parseKey(CryptoUtils.base64Decode(privateKey));
			bout = new ByteArrayOutputStream();
			byte[] mysource = CryptoUtils.parseKey(CryptoUtils
					.base64Decode(secretAccountInfo));
			//按128字节分段解密
			int offset = 0;
			// The data is decrypted in 128-byte blocks, the decrypted parts are concatenated in
			// order, and a trailing short block is decrypted at its actual length.
			while (offset < mysource.length) {
				int length = offset + 128 > mysource.length ? mysource.length
						- offset : 128;
				byte[] sourceToDecrypt = new byte[length];
				System.arraycopy(mysource, offset, sourceToDecrypt, 0, length);
				bout.write(CryptoUtils.decryptChunk(sourceToDecrypt, priKey));
				offset += length;
			}
			accountInfoData = bout.toByteArray();
			if (Logger.DEBUG) {
				Logger.debug(TAG, "get login account info successfully!");
			}
		} catch (Exception e) {
			if (Logger.DEBUG) {
				e.printStackTrace();
			}
			// Any failure during decryption yields null, the same result as a missing record.
			accountInfoData = null;
		} finally {
			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
				}
			}
		}
		return accountInfoData;
	}

	/**
	 * 获得dispatch 地址
	 */
	@Override
	public void getDispatcherUrl(final Event<Bundle, Response2> event) {
		// The sid and cookie string must come from an earlier successful login, and they are sent
		// as the query parameter and the Cookie header.
		String sid = event.params.getString("key_sid");
		String cookie = event.params.getString("key_cookies");
		String url = "https://html5.mail.10086.cn/self/app.js?sid=" + sid;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", cookie);
		headers.put("Content-Type", "application/xml");
		headers.put("Accept-Encoding", "gzip,deflate");
		// The request body always names "browserlogin". The dispatch URL is returned in the
		// dispatched response.
		DispatchUrlRequest dispatcherUrlRequest = new DispatchUrlRequest("browserlogin");
		printRequest(url,dispatcherUrlRequest);
		doCustomRequest(true,event.actionId,dispatcherUrlRequest,headers, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg,event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				event.response = response;
				event.dispatch(event);
			}
		}, url);
	}

	/**
	 * UMC认证登录
	 */
	@Override
	public void umcAuthLogin(final Event<Bundle, Response2> event) {
		String sid = event.params.getString("key_sid");
		String cookie = event.params.getString("key_cookies");
		UmcAuthLoginRequest umcAuthLoginRequest = new UmcAuthLoginRequest(sid);
		// The random cguid, which may be negative, makes each call's URL distinct.
		String url = "https://mail.10086.cn/s?func=login:getUMCAuthentication&cguid=" + new Random().nextInt();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", cookie);
		headers.put("Content-Type", "application/xml");
		headers.put("Accept-Encoding", "gzip,deflate");
		printRequest(url,umcAuthLoginRequest);
		doCustomRequest(true,event.actionId,umcAuthLoginRequest,headers, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg, event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				event.response = response;
				event.dispatch(event);
			}
		},url);
	}

	/**
	 * 获取验证码图片
	 */
	@Override
	public void getVerifyCodePicture(final Event<Bundle, Response2> event) {
		// Seeding Random with the current time and appending the double gives each image URL a
		// different tail.
		String url = "http://imagecode1.mail.10086.cn/getimage?clientid=1&" + new Random(System.currentTimeMillis()).nextDouble();
		printRequest(url,(Object) null);
		// This overload takes no request body and no headers. The image data comes back in the
		// response passed to onSuccess.
		doCustomRequest(event.actionId,null, null, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg, event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				event.response = response;
				event.dispatch(event);
			}
		},url);
	}

	/**
	 * 检查验证码图片
	 */
	@Override
	public void checkVerifyCodePicture(final Event<Bundle, Response2> event) {
		String account = event.params.getString("key_account");
		String code = event.params.getString("key_verify_code");
		// The agent id is the cookie of the page that showed the picture. It is sent back so the
		// server can match the code to that picture.
		String agentid = event.params.getString("key_agent_id");
		String url = "https://mail.10086.cn/s?func=login:checkNewPictureCode&cguid=" + new Random().nextInt();
		CheckVerifyPicRequest checkVerifyPicRequest = new CheckVerifyPicRequest(account,code);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "agentid=" + agentid + ";");
		printRequest(url,checkVerifyPicRequest);
		doCustomRequest(true,event.actionId,checkVerifyPicRequest,headers, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg, event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				event.response = response;
				event.dispatch(event);
			}
		},url);
	}

	/**
	 * 验证码账号登录邮箱
	 */
	@Override
	@Deprecated
	public void verifycodeAccountLogin(final Event<Bundle, Response2> event) {
		String account = event.params.getString("key_account");
		String password = event.params.getString("key_password");
		String code = event.params.getString("key_verify_code");
		String agentid = event.params.getString("key_agent_id");//验证码所在页面的cookie
		String cookie = "agentid=" + agentid + ";";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", cookie);
		headers.put("Accept-Encoding", "gzip,deflate");
		// Unlike accountLogin, the password is handed to the request without going through
		// CryptoUtils.encryptPassword.
		VerifycodeLoginRequest verifycodeLoginRequest = new VerifycodeLoginRequest(account, password, code, agentid);
		String url = "https://mail.10086.cn/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=10713&loginFailureUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2F&loginSuccessUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2Fhtml%2Fwelcome.html&v=1&isnotnotify=1";
		printRequest(url,verifycodeLoginRequest);
		doCustomRequest(true,event.actionId,verifycodeLoginRequest,headers, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg, event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				// The response headers are logged one per line before the response is dispatched.
				Logger.debug(TAG, "headers content : {");
				for (Map.Entry<String, String> entry : response.getHeaders()
						.entrySet()) {
					Logger.debug(TAG, entry.getKey() + " : "
							+ entry.getValue() + " ,");
				}
				Logger.debug(TAG, "}");
				event.response = response;
				event.dispatch(event);
			}
		},url);
	}

	/**
	 * 使用UMC平台的凭证登录139邮箱
	 */
	@Override
	@Deprecated
	public void umcToMail139Login(final Event<Bundle, Response2> event) {
		// All five token fields are read from the event parameters and passed to the request
		// unchanged. A missing key yields null.
		String passid = event.params.getString("key_passid");
		String token = event.params.getString("key_token");
		String nonce = event.params.getString("key_token_nonce");
		String timestamp = event.params.getString("key_token_time_stamp");
		String machineCode = event.params.getString("key_machine_code");
		String url = "https://mail.10086.cn/s?func=login:sdkLogin&cguid=" + new Random().nextInt();
		UmcToMail139LoginRequest umcToMail139LoginRequest = new UmcToMail139LoginRequest(passid,token,nonce,timestamp,machineCode);
		printRequest(url,umcToMail139LoginRequest);
		Map<String, String> headers = new HashMap<String, String>();
		// The headers map is empty, so no Cookie or Content-Type header is set for this call.
		doCustomRequest(true,event.actionId,umcToMail139LoginRequest,headers, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg, event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				event.response = response;
				event.dispatch(event);
			}
		},url);
	}

	/**
	 * 通过Umc平台认证后返回的token,来认证登录139邮箱.
     */
	@Override
	public void umcToMail139LoginNew(final Event<Bundle, Response2> event){
		String token = event.params.getString("key_token");
		String clientId = "10713";
		// The token travels in the query string together with the fixed client id, and there is no
		// request body.
		String url = "https://mail.10086.cn/s?func=login:authToken&cguid=" + new Random().nextInt() + "&clientId=" + clientId + "&token=" + token;
		Map<String, String> headers = new HashMap<String, String>();
		doCustomRequest(true,event.actionId,null,headers, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg, event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				event.response = response;
				event.dispatch(event);
			}
		},url);
	}

	/**
	 * 获取短信验证码
	 */
	@Override
	public void getSmsCode(final Event<Bundle, Response2> event) {
		String account = event.params.getString("key_account");
		String url = "https://mail.10086.cn/s?func=login:sendSmsCode&cguid=" + new Random().nextInt();
		// Only the account is sent. The code itself arrives by SMS and is later submitted through
		// accountLogin's verify-code parameter.
		GetSmsCodeRequest getSmsCodeRequest = new GetSmsCodeRequest(account);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/xml");
		headers.put("Accept-Encoding", "gzip,deflate");
		printRequest(url,getSmsCodeRequest);
		doCustomRequest(true,event.actionId,getSmsCodeRequest,headers, new BaseModel.Companion.BaseCallback() {
			@Override
			public void onError(@NotNull JSONObject err, @NotNull String errorMsg) {
				customResponseErrorHandle(err,errorMsg, event);
			}

			@Override
			public void onSuccess(@NotNull Response2 response, @NotNull String data) {
				event.response = response;
				event.dispatch(event);
			}
		},url);
	}

	@Override
	public void deliver(final Event<Bundle, Response2> event) {
		// The handler is looked up in ModelManager by the event's model name and cast to LoginBiz,
		// so it may be a different LoginBiz than this instance.
		LoginBiz proxy = (LoginBiz) ModelManager.getInstance().getModel(event.modelName);
		if (proxy != null) {
			// Request ids 0 to 12 each map to one LoginBiz method, and the case order has no
			// effect.
			switch (event.requestId) {
			case 0:
				proxy.saveLocalLoginAccount(event);
				break;
			case 1:
				proxy.getLocalLoginAccount(event);
				break;
			case 2:
				proxy.accountLogin(event);
				break;
			case 3:
				proxy.getAccountInfo(event);
				break;
			case 4:
				proxy.getDispatcherUrl(event);
				break;
			case 5:
				proxy.umcAuthLogin(event);
				break;
			case 6:
				proxy.saveLoginAccountInfo(event);
				break;
			case 7:
				proxy.getVerifyCodePicture(event);
				break;
			case 8:
				proxy.verifycodeAccountLogin(event);
				break;
			case 9:
				proxy.umcToMail139Login(event);
				break;
			case 11:
				proxy.umcToMail139LoginNew(event);
				break;
			case 10:
				proxy.getSmsCode(event);
				break;
			case 12:
				proxy.checkVerifyCodePicture(event);
				break;
			default:
				// An unknown id is only logged. No response is dispatched, so the caller never
				// hears back.
				Logger.error(TAG, "cannot find the proxy method!the requestId = "
						+ event.requestId);
				break;
			}
		} else {
			// A missing model is also only logged, with no response dispatched.
			Logger.error(TAG, "the model (" + event.modelName + ") cannot find!");
		}
	}
}
