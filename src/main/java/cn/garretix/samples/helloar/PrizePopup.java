/*
 * Shows a prize popup whose content view is inflated from one fixed layout name. The constructor
 * binds a cancel button and a web button, and bind stores the bean and Handler and writes the
 * bean's title into the text view. Cancel dismisses the popup and sends message 259 to that
 * Handler, so bind must run before the popup can be tapped. The web button hands off to
 * ArSDKManager's UI request callback, or only logs a message when none is set.
 */
package cn.garretix.samples.helloar;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ar.ArSDKManager;
import com.ar.quaroro.Bean.PopBean;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;

public class PrizePopup extends PopupWindow {
    private static final String TAG = "ProductPopup";

    private Activity activity;
    private View cancelButton;
    private Button webButton;

    private static String getLayoutName() {
        return "ar_res_prize_layout";
    }

    private PopBean popBean;
    private ImageView image;
    private TextView titleText;
    private TextView contentText;
    private Handler handler;

    /**
     * activity is stored before bindViews, because its resource lookups and the web button's
     * callback both need it.
     */
    public PrizePopup(Activity activity, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.activity = activity;
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        bindViews(contentView);
    }

    /**
     * Inflates the fixed prize layout through the Activity's inflater with no parent, then wraps
     * it in a popup of the given size and focus mode.
     */
    public static PrizePopup create(Activity activity, PopBean popBean, int width, int height, boolean focusable) {
        String newLayoutName = getLayoutName();
        View contentView = activity.getLayoutInflater().inflate(ResUtil.getLayout(activity.getApplicationContext(), newLayoutName), null);
        return new PrizePopup(activity, contentView, width, height, focusable);
    }

    private void bindViews(View contentView) {
        cancelButton = contentView.findViewById(ResUtil.getId(activity, "btn_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrizePopup.this.dismiss();
                // handler is only set by bind, so this send depends on bind having been called
                // first.
                handler.sendEmptyMessage(259);
            }
        });
        titleText = (TextView) contentView.findViewById(ResUtil.getId(activity, "title"));
        image = (ImageView) contentView.findViewById(ResUtil.getId(activity, "img"));
        contentText = (TextView) contentView.findViewById(ResUtil.getId(activity, "text"));
        webButton = (Button) contentView.findViewById(ResUtil.getId(activity, "but_to_web"));
        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read from the ArSDKManager singleton on every tap, so a callback
                // registered after the popup was built is still used.
                if (ArSDKManager.getInstance().getUIRequst() == null) {
                    PNSLoger.mustShowMsg(TAG, "请设置查看邮件回调");
                }else {
                    ArSDKManager.getInstance().getUIRequst().toLookEmail(activity);
                }
            }
        });
    }

    public void bind(final PopBean popBean, Handler handler) {
        this.popBean = popBean;
        this.handler = handler;

        // Only the bean's title is written, into the text view; the title view and image keep what
        // the layout defines.
        contentText.setText(this.popBean.getPopTitle());
    }
}
