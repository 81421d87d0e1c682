/*
 * Shows a popup whose layout and contents depend on a PopBean's type. Type 3 gets an ad layout
 * with a title, text and network icon that open a web page; type 1 gets a sprite layout with a
 * local sprite image and a button to an H5 page. create picks and inflates the layout, the
 * constructor binds the views and their listeners, and bind supplies the bean and a Handler. The
 * click listeners read both of those fields, so bind must run before the popup can be tapped.
 */
package cn.garretix.samples.helloar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.ArUrls;
import com.ar.quaroro.Bean.PopBean;
import com.ar.quaroro.H5ViewActivity;
import com.ar.quaroro.VolleyManager;
import com.ar.zaldarel.SpriteHelper;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;

public class ProductPopup extends PopupWindow {
    private static final String TAG = "ProductPopup";

    private Activity activity;
    private View cancelButton;

    private TextView contentText;
    private Button webButton;

    private static final String adsLayoutName = "ar_res_ads_layout";
    private static final String spriteLayoutName = "ar_res_sprite_layout";

    /**
     * Any type other than 1 or 3 gives an empty name, which create passes to ResUtil.getLayout
     * unchanged.
     */
    private static String getLayoutName(int popType) {
        if (popType == 3) { //类型为3 为广告展示页
            return adsLayoutName;
        }else if (popType == 1) { //类型为1 为精灵捕捉页
            return spriteLayoutName;
        } else {
            return "";
        }
    }

    private PopBean popBean;
    private ImageView image;
    private TextView titleText;
    private TextView adsTitleText;
    private Handler handler;

    public ProductPopup(Activity activity, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.activity = activity;
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        bindViews(contentView);
    }

    /**
     * Only the pop type is read here to choose the layout; the bean's contents are applied later
     * by bind.
     */
    public static ProductPopup create(Activity activity, PopBean popBean, int width, int height, boolean focusable) {
        String newLayoutName = getLayoutName(popBean.getPopType());
        View contentView = activity.getLayoutInflater().inflate(ResUtil.getLayout(activity.getApplicationContext(), newLayoutName), null);
        return new ProductPopup(activity, contentView, width, height, focusable);
    }

    /**
     * The btn_cancel, img and but_to_web views get listeners here, so both layouts must contain
     * them.
     */
    private void bindViews(View contentView) {
        cancelButton = contentView.findViewById(ResUtil.getId(activity, "btn_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then message 259 goes to the Handler from bind.
                ProductPopup.this.dismiss();
                handler.sendEmptyMessage(259);
            }
        });
        adsTitleText = (TextView) contentView.findViewById(ResUtil.getId(activity, "ads_title"));
        titleText = (TextView) contentView.findViewById(ResUtil.getId(activity, "title"));
        image = (ImageView) contentView.findViewById(ResUtil.getId(activity, "img"));
        contentText = (TextView) contentView.findViewById(ResUtil.getId(activity, "text"));
        webButton = (Button) contentView.findViewById(ResUtil.getId(activity, "but_to_web"));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ad popups react to a tap on the image; for any other type the tap does
                // nothing.
                if (popBean.getPopType() == 3) { // 广告或网页类
                    openWebPage();
                }
            }
        });
        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popBean.getPopType() == 3) { // 广告或网页类
                    openWebPage();
                }else if (popBean.getPopType() == 1) { // 精灵
                    // For sprites the page is an auto-login URL built from a fixed relative path,
                    // not the bean's own URL.
                    Intent it = new Intent(activity, H5ViewActivity.class);
                    it.putExtra("load_url", ArUrls.buildAutoLoginUrl("wap/arerqi/html/index.html"));
                    activity.startActivity(it);
                }
                // Message 259 is sent for every pop type, after any activity has been started.
                // Unlike cancel, this path leaves the popup open.
                handler.sendEmptyMessage(259);
            }
        });
    }

    private void openWebPage() {
        // A null or empty popUrl only logs a warning and opens nothing.
        if (TextUtils.isEmpty(popBean.getPopUrl())) {
            PNSLoger.mustShowMsg(TAG, "warn url null");
        }else {
            Intent it = new Intent(activity, H5ViewActivity.class);
            // The sid placeholder in the bean's URL is replaced with ArConfig's current sid before
            // the page is loaded with the sync_cookie extra true and topbar_left false.
            String url = ArUrls.replaceSidPlaceholder(popBean.getPopUrl(), ArConfig.getSid());
            it.putExtra("sync_cookie", true);
            it.putExtra("load_url", url);
            it.putExtra("topbar_left", false);
            activity.startActivity(it);
        }
    }

    /**
     * A type other than 1 or 3 leaves every view as inflated. The bean passed here, not the one
     * given to create, drives all later clicks.
     */
    public void bind(final PopBean popBean, Handler handler) {
        this.popBean = popBean;
        this.handler = handler;

        if (popBean.getPopType() == 1) {
            webButton.setText("查看精灵");
            titleText.setText("哇塞，捉到了！");
            contentText.setText(this.popBean.getPopTitle());
            // The sprite picture is a local resource looked up by popId and set as the background.
            image.setBackgroundResource(SpriteHelper.getSpriteResId(activity, this.popBean.getPopId()));
        } else if (popBean.getPopType() == 3) {
            webButton.setText("去瞧瞧");
            titleText.setText("发现了一个好东西");
            // Clears any foreground bitmap, so only the background set by the icon listener shows.
            image.setImageBitmap(null);
            adsTitleText.setVisibility(View.VISIBLE);
            adsTitleText.setText(this.popBean.getPopTitle());
            contentText.setText(this.popBean.getPopContent());

            // Zero for both fallbacks means a failed or empty load leaves the image view as it is.
            ImageLoader.ImageListener listener = createImageListener(image, 0, 0);
            ImageLoader imageLoader = VolleyManager.getInstance().getImageLoader(activity);
            imageLoader.get(this.popBean.getPopIcon(), listener);
        }
    }

    // 获取网络图片
    public static ImageLoader.ImageListener createImageListener(
            final ImageView image, final int defaultRes, final int errorRes) {
        // A resource id of 0 means no fallback. An error applies errorRes, and an empty response
        // applies defaultRes, but each only when its id is non-zero.
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorRes != 0) {
                    image.setBackgroundResource(errorRes);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader may call onResponse with a null bitmap before the download
                // finishes. defaultRes covers that case, and the later call replaces it with the
                // real bitmap.
                if (response.getBitmap() != null) {
                    image.setBackground(new BitmapDrawable(response.getBitmap()));
                } else if (defaultRes != 0) {
                    image.setBackgroundResource(defaultRes);
                }
            }
        };
    }
}
