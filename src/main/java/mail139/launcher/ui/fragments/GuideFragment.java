/*
 * Shows a three-page first-run guide in a ViewPager with a row of dot indicators, one per page.
 * initView inflates the pages, builds the dots and attaches the adapter. Page changes move the
 * enabled dot and restart page animations. The button on the last page records the installed
 * version code and posts the login message that ends the guide.
 */
package mail139.launcher.ui.fragments;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import java.util.ArrayList;

import mail139.launcher.R;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.SplashActivity;
import mail139.launcher.ui.adapters.GuideViewPagerAdapter;
import mail139.launcher.ui.widgets.GuideRelativeLayout;
import mail139.launcher.utils.AppInfo;
import mail139.launcher.utils.Preferences;

import org.jetbrains.annotations.NotNull;
import org.greenrobot.eventbus.EventBus;

public class GuideFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @BindView(R.id.guide_viewpager)
    protected ViewPager vp;
    @BindView(R.id.ll_point)
    protected LinearLayout llPoint;
    private ArrayList<View> pageViews;
    private LayoutInflater inflater;
    private View guideOneView;
    private View guideTwoView;
    private View guideThreeView;
    /**
     * Index of the dot currently enabled; it starts at 0 to match the first dot, which initView
     * enables.
     */
    private int currentPosition;

    @Override
    protected void initView(@NotNull View parent) {
        pageViews = new ArrayList<>();
        inflater = LayoutInflater.from(getActivity());
        guideOneView = inflater.inflate(R.layout.layout_guide_one, null);
        guideTwoView = inflater.inflate(R.layout.layout_guide_two, null);
        guideThreeView = inflater.inflate(R.layout.layout_guide_three, null);

        // Only the third page gets the finish button, and onClick handles only that button, so the
        // guide can be left only from there.
        guideThreeView.findViewById(R.id.btn_go).setOnClickListener(this);

        pageViews.add(guideOneView);
        pageViews.add(guideTwoView);
        pageViews.add(guideThreeView);

        // Makes as many dots as there are pages. The first is enabled and the rest disabled, and
        // selector_dot draws each state.
        for (int i = 0; i < pageViews.size(); i++) {
            View point = new View(getActivity());
            point.setBackgroundResource(R.drawable.selector_dot);
            // Sizes are raw pixels, not dp: dots are 24x24, with 18 pixels of margin before every
            // dot except the first.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
            if (i != 0) params.leftMargin = 18;
            if (i == 0) point.setEnabled(true);
            else point.setEnabled(false);

            llPoint.addView(point, params);
        }

        vp.addOnPageChangeListener(this);
        vp.setAdapter(new GuideViewPagerAdapter(pageViews));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_guide;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_go:
                saveFirstInstallVersion();
                sendGuideDoneMessage();
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is taken modulo the page count, so with three pages the dot index stays
        // between 0 and 2.
        int newPosition = position % pageViews.size();
        // The old dot is disabled before the new one is enabled, so exactly one dot stays enabled,
        // even when both are the same.
        llPoint.getChildAt(currentPosition).setEnabled(false);
        llPoint.getChildAt(newPosition).setEnabled(true);
        currentPosition = newPosition;
        View currentView = pageViews.get(position);
        // A page that is a GuideRelativeLayout restarts when selected; other views are left as
        // they are.
        if (pageViews.get(position) instanceof GuideRelativeLayout) ((GuideRelativeLayout) currentView).restart();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void saveFirstInstallVersion() {
        // The value stored under key_first_install_version is the version code from AppInfo, not
        // the version name. It is saved before the login message is posted.
        Preferences.getInstance().put("key_first_install_version", AppInfo.getVersionCode(getActivity()));
    }

    private void sendGuideDoneMessage() {
        // The message carries only the SplashActivity.WHAT_LOGIN code and no object.
        EventBusMessage eventBusMessage = new EventBusMessage(SplashActivity.WHAT_LOGIN);
        EventBus.getDefault().post(eventBusMessage);
    }
}
