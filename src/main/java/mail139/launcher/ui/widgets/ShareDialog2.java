/*
 * Bottom-anchored share sheet that offers WeChat and QQ as targets for a web link through the
 * Umeng share SDK. Callers fill in the title, description, link and thumbnail through the setters
 * and then show the dialog. A tap on either target calls shareTo, which builds a UMWeb page from
 * those fields and launches a ShareAction, and any tap, including cancel, dismisses the dialog.
 * Once a share is launched the fields are emptied, so the setters must be called again before the
 * next share. ShareInfo separately turns a JSON string into share fields.
 */
package mail139.launcher.ui.widgets;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.ui.activitys.BaseActivity;
import mail139.launcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog2 extends Dialog implements View.OnClickListener {

  private BaseActivity context;

  private LinearLayout wxLayout;
  private LinearLayout qqLayout;
  private Button cancelButton;
  private String description = "";
  private String title = "";
  private String targetUrl = "";
  private String thumbUrl = "";

  public ShareDialog2(BaseActivity newContext, AccountInfo newAccountInfo) {
    super(newContext, R.style.CustomDialog);
    this.context = newContext;
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    // The layout params passed to setContentView make the sheet span the full width while its
    // height wraps the content, and gravity BOTTOM pins it to the lower screen edge.
    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_mail_share_view, null);
    wxLayout = (LinearLayout) dialogView.findViewById(R.id.layout_wx_friend);
    wxLayout.setOnClickListener(this);

    qqLayout = (LinearLayout) dialogView.findViewById(R.id.layout_qq_friend);
    qqLayout.setOnClickListener(this);

    cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
    cancelButton.setOnClickListener(this);
    setContentView(dialogView,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    Window window = this.getWindow();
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

  public void setDescription(String desc) {
    description = desc;
  }

  public void setShareTitle(String shareTitle) {
    this.title = shareTitle;
  }

  public void setUrl(String url) {
    this.targetUrl = url;
  }

  public void setThumbUrl(String thumbUrl) {
    this.thumbUrl = thumbUrl;
  }

  @Override
  public void onClick(View v) {
    // The cancel button has no case of its own; it falls to default, and only the dismiss below
    // runs.
    switch (v.getId()) {
      case R.id.layout_wx_friend:
        shareTo(SHARE_MEDIA.WEIXIN);
        break;
      case R.id.layout_qq_friend:
        shareTo(SHARE_MEDIA.QQ);
        break;
      default:
        break;
    }
    dismiss();
  }

  private void shareTo(SHARE_MEDIA media) {
    // Without a link nothing is shared and the dialog just closes.
    if (TextUtils.isEmpty(targetUrl)) return;
    try {
      UMWeb web = new UMWeb(targetUrl);
      web.setTitle(title);//标题
      //QQ和QQ空间不设置缩略图
      if (!TextUtils.isEmpty(thumbUrl) && media != SHARE_MEDIA.QQ && media != SHARE_MEDIA.QZONE) {
        UMImage shareImage = new UMImage(context, thumbUrl);
        web.setThumb(shareImage);  //缩略图
      }

      web.setDescription(description);//描述
      ShareAction mShareAction = new ShareAction(context).setPlatform(media)
          .withMedia(web).setCallback(new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
              //分享开始的回调
              Logger.log("test", "onStart media : " + platform.toString());
              // When the target app is not installed, the user is shown a toast.
              if (!UMShareAPI.get(context).isInstall(context, platform)) {
                Toast.makeText(context, R.string.app_not_install, Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
              Logger.log("test", platform.toString());
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
              Logger.log("test", platform.toString());
              Logger.log("test", t.toString());
              Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
              Logger.log("test", platform.toString());
            }
          });
      mShareAction.share();
      // The fields are cleared once share() has been called; if building the action throws, the
      // catch skips this step and the old values stay.
      title = "";
      description = "";
      targetUrl = "";
      thumbUrl = "";
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each of the six keys maps to one public field, and a key that is absent yields an empty
   * string. Malformed JSON is caught in the constructor and leaves every field null.
   */
  public static class ShareInfo {
    private static final String KEY_IMG_URL = "imgUrl";
    private static final String KEY_SHARE_TITLE = "shareTitle";
    private static final String KEY_MAIL_TITLE = "mailTitle";
    private static final String KEY_DESC_CONTENT = "descContent";
    private static final String KEY_MAIL_URL = "mailUrl";
    private static final String KEY_LINE_LINK = "lineLink";
    public String imgUrl;//图片的地址
    public String shareTitle;//分享标题
    public String mailTitle;//邮件标题
    public String descContent;//描述内容
    public String mailUrl;
    public String lineLink;
    public ShareInfo(String jsonstring) {
      //json解析.
      JSONObject json;
      try {
        json = new JSONObject(jsonstring);
        mailUrl = getJsonString(json,KEY_MAIL_URL);
        mailTitle = getJsonString(json,KEY_MAIL_TITLE);
        imgUrl = getJsonString(json,KEY_IMG_URL);
        lineLink = getJsonString(json,KEY_LINE_LINK);
        descContent = getJsonString(json,KEY_DESC_CONTENT);
        shareTitle = getJsonString(json,KEY_SHARE_TITLE);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    /**
     * Returns "" when the key is missing; otherwise it returns the value read with optString.
     */
    public String getJsonString(JSONObject json,String s) {
      String result = "";
      if(json.has(s)) {
        result = json.optString(s,"");
      }
      return result;
    }
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("imgUrl = ").append(mailUrl).append("\n");
      sb.append("shareTitle = ").append(mailTitle).append("\n");
      return sb.toString();
    }
  }
}
