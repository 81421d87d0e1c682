/*
 * A bottom-anchored share sheet: each row's click goes to a share path, and the dialog then
 * closes. Social rows hand a web link card, carrying the title and text strings, to the sharing
 * SDK for the chosen platform. The SMS and mail rows each build an Intent, wrap it in a Bundle
 * under "intent_intent" and pass it to the host activity's letsGo. The mail row targets the app's
 * SendMailActivity with the account and the share text.
 */
package mail139.launcher.ui.widgets;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.ui.activitys.BaseActivity;
import mail139.launcher.ui.activitys.SendMailActivity;
import mail139.launcher.utils.Logger;

public class ShareDialog extends Dialog implements View.OnClickListener {

	private LinearLayout wxFriendLayout;
	private LinearLayout wxCircleLayout;
	private LinearLayout qqFriendLayout;
	private LinearLayout phoneMsgLayout;
	private LinearLayout mailLayout;
	private Button cancelButton;

	/**
	 * Filled from string resources in the constructor and again before each platform share.
	 */
	private String shareTitle = "";
	private String shareContent = "";
	private String shareUrl = "https://www.pgyer.com/YOUR_APP_ID";

	private BaseActivity activity;
	/**
	 * Passed to the mail composer, where it is cast to Parcelable.
	 */
	private AccountInfo accountInfo;

	public ShareDialog(BaseActivity activity, AccountInfo accountInfo) {
		super(activity, R.style.CustomDialog);
		this.accountInfo = accountInfo;
		this.activity = activity;
		// Read here for the SMS and mail paths, which use these values without reloading them.
		shareTitle = activity.getString(R.string.share_title);
		shareContent = activity.getString(R.string.share_content);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_app_share_view, null);
		this.wxFriendLayout = (LinearLayout) view.findViewById(R.id.layout_wx_friend);
		this.wxFriendLayout.setOnClickListener(this);
		this.wxCircleLayout = (LinearLayout) view.findViewById(R.id.layout_wx_circle);
		this.wxCircleLayout.setOnClickListener(this);
		this.qqFriendLayout = (LinearLayout) view.findViewById(R.id.layout_qq_friend);
		this.qqFriendLayout.setOnClickListener(this);
		this.phoneMsgLayout = (LinearLayout) view.findViewById(R.id.layout_phone_msg);
		this.phoneMsgLayout.setOnClickListener(this);
		this.mailLayout = (LinearLayout) view.findViewById(R.id.layout_mail);
		this.mailLayout.setOnClickListener(this);
		this.cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		this.cancelButton.setOnClickListener(this);

		// The content fills the width and wraps its height, and BOTTOM gravity docks it at the
		// lower edge of the screen.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Cancel and any unknown id fall to default, so they only reach the dismiss below.
		switch (v.getId()) {
			case R.id.layout_wx_friend:
				shareToPlatform(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.layout_wx_circle:
				shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.layout_qq_friend:
				shareToPlatform(SHARE_MEDIA.QQ);
				break;
			case R.id.layout_phone_msg:
				shareViaSms(shareContent);
				break;
			case R.id.layout_mail:
				shareViaMail(shareContent);
				break;
			default:
				break;
		}
		// Runs after every branch, including cancel, so each click closes the dialog; platform
		// shares report back later through their callback.
		dismiss();
	}

	/**
	 * 用邮箱分享
	 *
	 * @param content 分享内容
	 */
	private void shareViaMail(String content) {
		openMailComposer(content);
	}

	/**
	 * 打开应用内的写信页面进行分享
	 */
	private void openMailComposer(String content) {
		Intent intent = new Intent(activity, SendMailActivity.class);
		intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
		intent.putExtra("request_key_theme", shareTitle);
		intent.putExtra("request_key_content", content);
		Bundle bundle = new Bundle();
		// The Intent is not started here but handed to letsGo inside the Bundle, the same way
		// shareViaSms does it.
		bundle.putParcelable("intent_intent", intent);
		activity.letsGo(bundle);
	}

	private void shareViaSms(String content) {
		// The smsto: URI names no recipient; the share text travels in the sms_body extra.
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("sms_body", content);
		intent.setType("vnd.android-dir/mms-sms");

		//调用系统自带的分享
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent_intent", intent);
		activity.letsGo(bundle);
	}

	/**
	 * 分享到第三方平台，SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
	 *
	 * @param platform SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
	 */
	private void shareToPlatform(SHARE_MEDIA platform) {

		shareTitle = activity.getString(R.string.share_title);
		shareContent = activity.getString(R.string.share_content);

		try {
			// Turns on the SDK's debug mode on every share.
			Config.DEBUG = true;
			UMWeb web = new UMWeb(shareUrl);
			web.setTitle(shareTitle);//标题
			web.setDescription(shareContent);//描述

			// QQ和QQ空间不设置缩略图
			if (platform != SHARE_MEDIA.QQ && platform != SHARE_MEDIA.QZONE) {
				UMImage image = new UMImage(activity, R.mipmap.ic_launcher);
				web.setThumb(image);
			}

			// onStart shows a toast when the target app is not installed, onError logs the failure
			// and shows a toast, and result and cancel are only logged.
			new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
				@Override
				public void onStart(SHARE_MEDIA share_media) {
					Logger.info("test", "onStart media : " + share_media.toString());
					boolean isInstall = UMShareAPI.get(activity).isInstall(activity, share_media);
					if (!isInstall) {
						Toast.makeText(activity, R.string.app_not_install, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onResult(SHARE_MEDIA platform) {
					Logger.info("test", platform.toString());
				}

				@Override
				public void onError(SHARE_MEDIA platform, Throwable t) {
					Logger.info("test", platform.toString());
					Logger.info("test", t.toString());
					Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Logger.info("test", platform.toString());
				}
			}).share();
		} catch (Exception ex) {
			// Exceptions while building or starting the share are only printed; the user sees
			// nothing, and the dialog still closes.
			ex.printStackTrace();
		}
	}
}
