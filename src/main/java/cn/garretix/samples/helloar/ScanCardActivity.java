/*
 * Shows a scan-card screen that fetches up to four target pictures from the server into four fixed
 * image slots, with a pulsing scan button and a rules panel. onCreate binds the views, makes the
 * slots visible, starts the animation and queues a QueryTargetPicRequest. Its success callback
 * passes the list to loadTargetPics, which loads each picture through a Volley ImageLoader backed
 * by BitmapLruCache and stores the matching PicBean as that slot's tag. Tapping a loaded slot
 * hands the tag to InfoPanel, which fills and shows the detail panel. The rules panel fetches its
 * text anew each time it opens.
 */
package cn.garretix.samples.helloar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.ArUrls;
import com.ar.quaroro.Bean.QueryRuleRsp;
import com.ar.quaroro.Bean.QueryTargetPicRsp;
import com.ar.quaroro.BaseRequest;
import com.ar.quaroro.H5ViewActivity;
import com.ar.quaroro.VolleyManager;
import com.ar.quaroro.request.QueryRuleRequest;
import com.ar.quaroro.request.QueryTargetPicRequest;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;

import java.util.List;

public class ScanCardActivity extends Activity implements View.OnClickListener, ArConfig.DestroyListener {
    private static final String TAG = "CardAct";

    private View backButton;
    private View cancelButton;
    private View regularButton;
    private View startScanButton;
    private ImageView homeImage;
    private ImageView targetImageOne;
    private ImageView targetImageTwo;
    private ImageView targetImageThree;
    private ImageView targetImageFour;
    private View cancelInfoButton;
    private View regulationLayout;
    private TextView ruleText;
    private View targetPicLayout;
    /**
     * Holds the last successful target list; the slots themselves carry each PicBean as their view
     * tag.
     */
    private List<QueryTargetPicRsp.PicBean> targets;

    private BaseRequest volleyHelper;
    /**
     * Created lazily by loadTargetPics, so it is null until the first target list arrives. A slot
     * only gets a PicBean tag after that, so onClick never hands a null loader to InfoPanel.
     */
    private ImageLoader imageLoader;
    /**
     * Sets how many slots loadTargetPics walks. initTargetSlots sets it to 4 before requestTargets
     * queues the request whose callback reads it.
     */
    private int targetSlotCount;

    private InfoPanel infoPanel;

    /**
     * Holds the detail panel's views, which bindViews assigns directly; bindTarget relies on all
     * four fields being set.
     */
    public static class InfoPanel {
        public View panelView;
        public ImageView logoImage;
        public View linkButton;
        public TextView introText;

        public void bindTarget(QueryTargetPicRsp.PicBean bean, ImageLoader imageLoader) {
            // Does nothing while the panel is already visible, so tapping another slot keeps the
            // first target's details until the panel is closed with the cancel-for-info button.
            if (panelView.getVisibility() != View.VISIBLE) {
                // With a null bean or an empty picture URL, the fields keep their previous
                // contents, yet the panel is still made visible below.
                if (bean != null && !TextUtils.isEmpty(bean.getPictureUrl())) {
                    imageLoader.get(bean.getPictureUrl(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            logoImage.setBackground(new BitmapDrawable(response.getBitmap()));
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PNSLoger.e(TAG, "pic error:" + error);
                        }
                    });
                    introText.setText(bean.getBusinessIntro());
                    // The business link is stored in the button's tag, where the link button's
                    // listener in bindViews reads it back.
                    linkButton.setTag(bean.getBusinessLink());
                }
                panelView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout(this, "ar_scan_card"));
        bindViews();
        initTargetSlots();
        startPulseAnimation();
        requestTargets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with ArConfig on every resume, so ArConfig can later call
        // destroy on it.
        ArConfig.setDestroyListener(this);
    }

    /**
     * Walks slot indexes 0 to targetSlotCount-1. Slots past the end of the list are hidden, and
     * the rest request their picture by URL. For example, a list of two beans loads slots 0 and 1
     * and makes slots 2 and 3 invisible, so those two cannot be tapped.
     */
    void loadTargetPics(List<QueryTargetPicRsp.PicBean> piclist) {
        if (imageLoader == null) {
            // The loader and its byte-bounded cache are built once, then reused for later lists
            // and for InfoPanel logos.
            imageLoader = new ImageLoader(
                    VolleyManager.getInstance().getRequestQueue(getApplication()), new BitmapLruCache());
        }

        // More than four beans only logs a warning. The loop still stops at targetSlotCount, so
        // extra entries are never shown.
        if (piclist.size() > 4) {
            PNSLoger.mustShowMsg(TAG, "warn===pictarget data error");
        }
        for (int i = 0; i < this.targetSlotCount; i++) {
            if (i >= piclist.size()) {
                View imageView = null;
                // Maps the slot index to its ImageView; the same mapping is repeated inside the
                // listener below.
                switch (i) {
                    case 0:
                        imageView = targetImageOne;
                        break;
                    case 1:
                        imageView = targetImageTwo;
                        break;
                    case 2:
                        imageView = targetImageThree;
                        break;
                    case 3:
                        imageView = targetImageFour;
                        break;
                }
                if (imageView != null)
                    imageView.setVisibility(View.INVISIBLE);
            } else {
                final QueryTargetPicRsp.PicBean bean = piclist.get(i);
                // The index is copied to a final local so the anonymous listener can capture it.
                final int index = i;
                imageLoader.get(
                        bean.getPictureUrl(),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                ImageView imageView = null;
                                switch (index) {
                                    case 0:
                                        imageView = targetImageOne;
                                        break;
                                    case 1:
                                        imageView = targetImageTwo;
                                        break;
                                    case 2:
                                        imageView = targetImageThree;
                                        break;
                                    case 3:
                                        imageView = targetImageFour;
                                        break;
                                }
                                if (imageView != null) {
                                    // Volley's ImageLoader may call onResponse first with a null
                                    // bitmap when the image is not cached, then again once it
                                    // arrives. Returning here leaves the slot unchanged until that
                                    // second call.
                                    if (response.getBitmap() == null) {
                                        PNSLoger.e(TAG, "warn==picnull");
                                        return;
                                    }
                                    imageView.setImageBitmap(response.getBitmap());
                                    // Tagging the slot with its bean is what makes a tap on it
                                    // open the info panel; a slot whose picture never loads stays
                                    // untagged.
                                    imageView.setTag(bean);
                                    imageView.setVisibility(View.VISIBLE);
                                } else {
                                    PNSLoger.mustShowMsg(TAG, "warn tar null==" + index);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed picture load is only logged, and the slot keeps the
                                // state initTargetSlots gave it.
                                PNSLoger.d(TAG, bean.getPictureName() + ",loadimgerror:" + error);
                            }
                        });
            }
        }
    }

    // 初始化图片显示
    private void initTargetSlots() {
        // Makes all four slots visible before any data arrives; loadTargetPics later hides the
        // ones with no bean.
        targetImageOne.setVisibility(View.VISIBLE);
        targetImageTwo.setVisibility(View.VISIBLE);
        targetImageThree.setVisibility(View.VISIBLE);
        targetImageFour.setVisibility(View.VISIBLE);
        // This count bounds the loop in loadTargetPics and must match the four slot views mapped
        // there.
        targetSlotCount = 4;
    }

    private void requestTargets() {
        // Builds the target-picture query with ArConfig's current sid; only a successful response
        // reaches loadTargetPics.
        QueryTargetPicRequest loginRequest = new QueryTargetPicRequest.QueryTargetPicBuilder()
                .setSid(ArConfig.getSid()).build(getApplication(), QueryTargetPicRsp.class,
                        new Response.Listener<QueryTargetPicRsp>() {
                            @Override
                            public void onResponse(QueryTargetPicRsp response) {
                                if (response.isSuccess()) {
                                    ScanCardActivity.this.targets = response.getResult();
                                    loadTargetPics(targets);
                                } else {
                                    // On a failed response the message is only logged, and the
                                    // slots stay as initTargetSlots set them.
                                    PNSLoger.e(TAG, "fail msg:" + response.getMsg());
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                PNSLoger.e(TAG, "pic net error:");
                            }
                        });
        // Nothing is sent until the request is added to the shared Volley queue.
        VolleyManager.getInstance().getRequestQueue(getApplication()).add(loginRequest);
    }

    private void startPulseAnimation() {
        // Scales from 1.0 to 1.2 on both axes around the button's own centre, given by the 0.5
        // relative pivots.
        ScaleAnimation modeAnim = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        modeAnim.setInterpolator(new LinearInterpolator());
        // REVERSE with INFINITE repeats makes the button grow for 2000 ms and shrink for 2000 ms,
        // a 4-second pulse that runs until the view's animation is cleared.
        modeAnim.setRepeatMode(Animation.REVERSE);
        modeAnim.setRepeatCount(Animation.INFINITE);
        modeAnim.setDuration(2000);
        startScanButton.startAnimation(modeAnim);
    }

    /**
     * Looks up every view by resource name through ResUtil. The activity handles clicks for the
     * buttons and the four slots, while the info panel's two buttons get their own listeners.
     */
    void bindViews() {
        backButton = findViewById(ResUtil.getId(getApplicationContext(), "back"));
        homeImage = (ImageView) findViewById(ResUtil.getId(getApplicationContext(), "img_home"));
        regulationLayout = findViewById(ResUtil.getId(getApplicationContext(), "ll_regulation"));
        cancelButton = findViewById(ResUtil.getId(getApplicationContext(), "btn_cancel"));
        regularButton = findViewById(ResUtil.getId(getApplicationContext(), "btn_regular"));
        startScanButton = findViewById(ResUtil.getId(getApplicationContext(), "start_scan"));
        backButton.setOnClickListener(this);
        homeImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        regularButton.setOnClickListener(this);
        startScanButton.setOnClickListener(this);

        // Returning true consumes every touch on the rules panel, so taps on it do not reach the
        // views underneath.
        regulationLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The rule text is searched inside the rules panel rather than the whole window.
        ruleText = (TextView) regulationLayout.findViewById(ResUtil.getId(getApplicationContext(), "rule_text"));

        targetImageOne = (ImageView) findViewById(ResUtil.getId(getApplicationContext(), "ar_img_target_one"));
        targetImageTwo = (ImageView) findViewById(ResUtil.getId(getApplicationContext(), "ar_img_target_two"));
        targetImageThree = (ImageView) findViewById(ResUtil.getId(getApplicationContext(), "ar_img_target_three"));
        targetImageFour = (ImageView) findViewById(ResUtil.getId(getApplicationContext(), "ar_img_target_four"));

        targetImageOne.setOnClickListener(this);
        targetImageTwo.setOnClickListener(this);
        targetImageThree.setOnClickListener(this);
        targetImageFour.setOnClickListener(this);

        targetPicLayout = findViewById(ResUtil.getId(getApplicationContext(), "target_pic_layout"));
        cancelInfoButton = targetPicLayout.findViewById(ResUtil.getId(getApplicationContext(), "btn_cancel_for_info"));
        infoPanel = new InfoPanel();
        infoPanel.panelView = targetPicLayout;
        infoPanel.linkButton = targetPicLayout.findViewById(ResUtil.getId(getApplicationContext(), "but_to_web"));
        infoPanel.introText = (TextView) targetPicLayout.findViewById(ResUtil.getId(getApplicationContext(), "logo_text"));
        infoPanel.logoImage = (ImageView) findViewById(ResUtil.getId(getApplicationContext(), "logo_img"));

        infoPanel.linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the business link set by InfoPanel.bindTarget. It stays null until
                // a target with a picture URL is bound, and then a tap does nothing.
                String websitelink = (String) v.getTag();
                if (!TextUtils.isEmpty(websitelink)) {
                    // The sid placeholder in the link is replaced with ArConfig's current sid
                    // before H5ViewActivity opens it.
                    String url = ArUrls.replaceSidPlaceholder(websitelink, ArConfig.getSid());
                    Intent it = new Intent(ScanCardActivity.this, H5ViewActivity.class);
                    it.putExtra("load_url", url);
                    it.putExtra("topbar_left", false);
                    it.putExtra("sync_cookie", true);
                    startActivity(it);
                }
            }
        });

        cancelInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE also lets InfoPanel.bindTarget fill and show the panel again on the next
                // slot tap.
                targetPicLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (backButton == v) {
            finish();
        } else if (homeImage == v) {
            Intent it = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity in the task to the front and removes the
            // activities above it; the close_tohome extra is for MainActivity to read.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("close_tohome", true);
            startActivity(it);
            finish();
        } else if (startScanButton == v) {
            finish();
        } else if (cancelButton == v) {
            setRegulationVisible(View.GONE);
        } else if (regularButton == v) {
            setRegulationVisible(View.VISIBLE);
        } else if (targetImageOne == v) {
            // A slot's tag is null until its picture has loaded, so taps on unloaded slots are
            // ignored.
            QueryTargetPicRsp.PicBean info = (QueryTargetPicRsp.PicBean) v.getTag();
            if (info != null)
                infoPanel.bindTarget(info, imageLoader);
        } else if (targetImageTwo == v) {
            QueryTargetPicRsp.PicBean info = (QueryTargetPicRsp.PicBean) v.getTag();
            if (info != null)
                infoPanel.bindTarget(info, imageLoader);
        } else if (targetImageThree == v) {
            QueryTargetPicRsp.PicBean info = (QueryTargetPicRsp.PicBean) v.getTag();
            if (info != null)
                infoPanel.bindTarget(info, imageLoader);
        } else if (targetImageFour == v) {
            QueryTargetPicRsp.PicBean info = (QueryTargetPicRsp.PicBean) v.getTag();
            if (info != null)
                infoPanel.bindTarget(info, imageLoader);
        }
    }

    /**
     * Showing the panel sends a fresh rule request every time, while hiding it sends nothing.
     */
    private void setRegulationVisible(int visibility) {
        regulationLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            QueryRuleRequest loginRequest = new QueryRuleRequest.QueryRuleBuilder().build(getApplication(), QueryRuleRsp.class, new Response.Listener<QueryRuleRsp>() {

                        @Override
                        public void onResponse(QueryRuleRsp response) {
                            if (response != null && response.isSuccess()) {
                                // A null result gives the fixed failure text. A result with a null
                                // description goes through formatRuleHtml and comes out as an
                                // empty string.
                                String title = response.getResult() != null ? response.getResult().getArDescription() : null;
                                ruleText.setText(response.getResult() != null ? Html.fromHtml(formatRuleHtml(title)) : "很遗憾，规则显示未成功");
                            } else {
                                // An unsuccessful response keeps whatever rule text was shown
                                // before and only logs the return code.
                                PNSLoger.mustShowMsg(TAG, "ruleerror why:" + (response != null ? response.getReturnCode() : null));
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PNSLoger.mustShowMsg(TAG, "ruleerror:" + error);
                        }
                    }
            );
            VolleyManager.getInstance().getRequestQueue(getApplication()).add(loginRequest);
        }
    }

    /**
     * 处理含有 \n 字样的html文本，将其转化成 &lt;br/&gt; 换行
     */
    private String formatRuleHtml(String htmlStr) {
        // The pattern matches a literal backslash followed by n, not a newline character, so the
        // four-character text a\nb becomes a<br/>b. Null or empty input returns an empty string.
        if (!TextUtils.isEmpty(htmlStr)) {
            return htmlStr.replaceAll("\\\\n", "<br/>");
        }
        return "";
    }

    // 回到首页，并带上 close_to_applogin 标记
    @Override
    public void destroy() {
        // Runs through ArConfig once onResume has registered this activity. finish comes after
        // startActivity, so this screen is removed as MainActivity comes to the front.
        Intent it = new Intent(this, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("close_to_applogin", true);
        startActivity(it);
        finish();
    }

    /**
     * Image cache for the ImageLoader built in loadTargetPics. It is an inner class, so each
     * instance belongs to one activity instance.
     */
    public class BitmapLruCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> bitmapCache;

        public BitmapLruCache() {
            // Capacity is 8 * 1024 * 1024 = 8,388,608, and sizeOf measures each entry in bytes as
            // rowBytes * height. For example, a 500x500 ARGB_8888 bitmap costs 2000 * 500 =
            // 1,000,000, so about eight such images fit before the least recently used one is
            // evicted.
            bitmapCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmapBytes(key, bitmap);
                }

                protected int bitmapBytes(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String s) {
            // A miss returns null, which makes ImageLoader fetch the image from the network.
            return bitmapCache.get(s);
        }

        @Override
        public void putBitmap(String s, Bitmap bitmap) {
            bitmapCache.put(s, bitmap);
        }
    }
}
