package mail139.launcher.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mail139.launcher.ui.fragments.BaseFragment;

/**
 *  A simple ViewPagerAdapter for main page
 */
public class MainViewPageAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    List<? extends BaseFragment> fragments;

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        return showItem(container, position);
    }

    public MainViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public MainViewPageAdapter(FragmentManager fm, List<? extends BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }

    public Fragment showItem(final ViewGroup container, final int position) {
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        Fragment fragment = fragments.get(position);
        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
}
