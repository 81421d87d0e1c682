/*
 * Presenter for a SplashView with no request logic of its own. Its static disableShiftMode turns
 * off shifting mode on a BottomNavigationView by writing a private field through reflection.
 */
package mail139.launcher.presenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.view.SplashView;

public class NavigationPresenter extends BasePresenter {
    private SplashView view;

    public NavigationPresenter(SplashView view) {
        this.view = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }

    @SuppressLint("RestrictedApi")
    @TargetApi(19)
    public static void disableShiftMode(BottomNavigationView navigationView) {
        // Assumes the first child of the navigation view is its menu view; this cast sits outside
        // the try block, so a mismatch throws to the caller.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        try {
            // If the private mShiftingMode field is missing or cannot be written, the exception is
            // caught below and only printed, and shifting mode is left as it was.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);

                // Sets each item's checked state again from its menu item data after shifting has
                // been turned off for it.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
