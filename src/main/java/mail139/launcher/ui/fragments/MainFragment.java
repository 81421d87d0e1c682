/*
 * Hosts the four main pages (mail, calendar, contacts, me) in a ViewPager that is kept in step
 * with a BottomNavigationView. onCreate reads the account from the arguments, and initView builds
 * the pages in TAB_ order, skins the bar for that account and subscribes the NavigationPresenter,
 * so setPresenter must be called before the view is created. Swiping a page selects the matching
 * menu item, and tapping an item moves the pager. Back presses and activity results go to the page
 * on screen, while showNavigation and hideNavigation animate the bar and share the
 * mNavigationHiding flag to settle overlapping animations.
 */
package mail139.launcher.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.presenter.ListenerPresenter;
import mail139.launcher.presenter.NavigationPresenter;
import mail139.launcher.presenter.UserInfoPresenter;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.view.SplashView;
import mail139.launcher.ui.adapters.MainViewPageAdapter;
import mail139.launcher.utils.SkinManager;

import org.jetbrains.annotations.NotNull;

public class MainFragment extends BaseFragment implements
        BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, SplashView {

    /**
     * These values are the indexes at which initView adds the pages to fragments, and selectTab
     * and onNavigationItemSelected rely on that order.
     */
    public static final int TAB_MAIL = 0;
    public static final int TAB_CALENDAR = 1;
    public static final int TAB_CONTACT = 2;
    public static final int TAB_ME = 3;

    private NavigationPresenter presenter;
    private AccountInfo accountInfo;
    @BindView(R.id.viewpager)
    protected ViewPager mViewPager;
    @BindView(R.id.navigation)
    protected BottomNavigationView mNavigation;
    /**
     * Only initView fills this list, and until then it is empty, which the size checks in
     * refreshMailTab, searchMail and reloadCurrentTab guard against.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private MainViewPageAdapter pagerAdapter;
    /**
     * True from the start of an exit animation until that animation ends or showNavigation cancels
     * it.
     */
    private boolean mNavigationHiding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing entry leaves accountInfo null, and refreshNavigationSkin then fails with a
        // NullPointerException when it reads the skin.
        accountInfo = getArguments().getParcelable("request_key_account_info");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(@NotNull View view) {
        // All four pages receive this one Bundle carrying the account.
        Bundle args = new Bundle();
        args.putParcelable("request_key_account_info", accountInfo);
        MailFragment mailFragment = new MailFragment();
        mailFragment.setPresenter(new ListenerPresenter(mailFragment));
        mailFragment.setArguments(args);
        fragments.add(mailFragment);

        CarlendarFragment carlendarFragment = new CarlendarFragment();
        carlendarFragment.setArguments(args);
        fragments.add(carlendarFragment);

        ContactFragment contactFragment = new ContactFragment();
        contactFragment.setArguments(args);
        fragments.add(contactFragment);

        MeFragment meFragment = new MeFragment();
        meFragment.setPresenter(new UserInfoPresenter(meFragment));
        meFragment.setArguments(args);
        fragments.add(meFragment);
        // The adapter receives the list in TAB_ order, so page position 0 is the mail page.
        pagerAdapter = new MainViewPageAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        refreshNavigationSkin();
        mNavigation.setOnNavigationItemSelectedListener(this);
        // Throws a NullPointerException if setPresenter was not called first.
        presenter.subscribe();
        NavigationPresenter.disableShiftMode(mNavigation);
    }

    private void refreshNavigationSkin() {
        // Looks up the icons and colours for the account's skin, and when the skin has no entry
        // the bar keeps its current icons and colours.
        Bundle bundle = SkinManager.FolderColors.skins.get(accountInfo.getSkin());
        if (bundle != null) {
            Menu menu = mNavigation.getMenu();
            MenuItem mailItem = menu.findItem(R.id.navigation_mail);
            MenuItem carlendarItem = menu.findItem(R.id.navigation_calendar);
            MenuItem contactItem = menu.findItem(R.id.navigation_contact);
            MenuItem meItem = menu.findItem(R.id.navigation_me);
            mailItem.setIcon(bundle.getInt("navigation_mail_img"));
            carlendarItem.setIcon(bundle.getInt("navigation_carlendar_img"));
            contactItem.setIcon(bundle.getInt("navigation_contack_img"));
            meItem.setIcon(bundle.getInt("navigation_me_img"));
            // One colour resource serves both the text colour and the icon tint.
            int textColor = bundle.getInt("navigation_text_color");

            // Context.getColorStateList exists only from API 23, so older devices use the
            // Resources method instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mNavigation.setItemTextColor(getContext().getColorStateList(textColor));
                mNavigation.setItemIconTintList(getContext().getColorStateList(textColor));
            } else {
                mNavigation.setItemTextColor(getContext().getResources().getColorStateList(textColor));
                mNavigation.setItemIconTintList(getContext().getResources().getColorStateList(textColor));
            }
        }
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onBackPressed() {
        // Delegates entirely to the visible page, whose return value decides whether the press was
        // consumed.
        return fragments.get(mViewPager.getCurrentItem()).onBackPressed();
    }

    @Override
    public void setPresenter(@NotNull NavigationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showNotice(String message, String listenerTag) {

    }

    @Override
    public void showNavigation() {
        // This runs only while the bar is hidden or hiding, so repeated calls do not restart the
        // enter animation.
        if (mNavigation.getVisibility() != View.VISIBLE || mNavigationHiding) {
            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.operate_navigation_enter_open);
            // Clearing the flag first stops the end callback of a running exit animation from
            // setting the bar to GONE after it has been shown again.
            mNavigationHiding = false;
            mNavigation.setVisibility(View.VISIBLE);
            mNavigation.clearAnimation();
            mNavigation.startAnimation(operatingAnim);
        }


    }

    @Override
    public void hideNavigation() {
        // Only a visible bar is animated out, and it stays VISIBLE until onAnimationEnd sets it to
        // GONE.
        if (mNavigation.getVisibility() == View.VISIBLE) {
            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.operate_navigation_exit_close);
            operatingAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If showNavigation ran during the animation the flag is false here, so hiding
                    // and then showing within one animation leaves the bar on screen.
                    if (mNavigationHiding) {
                        mNavigationHiding = false;
                        mNavigation.clearAnimation();
                        mNavigation.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mNavigation.clearAnimation();
            // Set before startAnimation so that the end callback sees it.
            mNavigationHiding = true;
            mNavigation.startAnimation(operatingAnim);
        }

    }

    public void refreshMailTab() {
        // Page 0 is the mail page, which is cast to BaseWebFragment to reach onRefresh.
        if (fragments.size() != 0) {
            ((BaseWebFragment) fragments.get(0)).onRefresh();
        }
    }


    public void searchMail(String key) {
        // Requires page 0 to be a MailFragment, and passes the key to its loadUrl.
        if (fragments.size() != 0) {
            ((MailFragment) fragments.get(0)).loadUrl(key);
        }
    }
    public void reloadCurrentTab() {
        if (fragments.size() != 0) {
            BaseFragment fragment = fragments.get(mViewPager.getCurrentItem());
            // Only web-based pages are cleared, and other pages are left as they are.
            if (fragment instanceof BaseWebFragment) {
                ((BaseWebFragment)fragment).clearWebView();
            }
        }
    }

    /**
     * Returns the live list, so callers see and can change the same pages the adapter holds.
     */
    public List<BaseFragment> getFragments() {
        return fragments;
    }

    /**
     * Switches page without smooth scrolling and then selects the matching menu item, and a tab
     * outside 0 to 3 leaves the menu selection unchanged.
     */
    public void selectTab(int tab) {
        mViewPager.setCurrentItem(tab, false);
        int itemId = -1;
        switch (tab) {
            case TAB_MAIL:
                itemId = R.id.navigation_mail;
                break;
            case TAB_CALENDAR:
                itemId = R.id.navigation_calendar;
                break;
            case TAB_CONTACT:
                itemId = R.id.navigation_contact;
                break;
            case TAB_ME:
                itemId = R.id.navigation_me;
                break;
            default:
                break;
        }
        if (itemId != -1) {
            mNavigation.setSelectedItemId(itemId);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Takes the menu item by position, so this assumes the menu items are in the same order as
        // the pages.
        mNavigation.setSelectedItemId(mNavigation.getMenu().getItem(position).getItemId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int pos = mViewPager.getCurrentItem();
        // Only the page on screen at the moment the result arrives receives it.
        fragments.get(pos).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Ends the subscription begun in initView, and removing the listener stops the pager from
        // calling back into this fragment.
        presenter.unsubscribe();
        mViewPager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Moves the pager without animation, and returning true lets the bar show the tapped item
        // as selected, even for an unknown id.
        switch (item.getItemId()) {
            case R.id.navigation_mail: {
                mViewPager.setCurrentItem(TAB_MAIL, false);
                break;
            }
            case R.id.navigation_calendar: {
                mViewPager.setCurrentItem(TAB_CALENDAR, false);
                break;
            }
            case R.id.navigation_contact: {
                mViewPager.setCurrentItem(TAB_CONTACT, false);
                break;
            }
            case R.id.navigation_me: {
                mViewPager.setCurrentItem(TAB_ME, false);
                break;
            }
            default:
                break;
        }
        return true;
    }
}
