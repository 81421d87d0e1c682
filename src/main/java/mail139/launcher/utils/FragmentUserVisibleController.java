package mail139.launcher.utils;

import android.support.v4.app.Fragment;

/**
 * Tells a fragment when it becomes visible to the user and when it stops being so: it must be
 * resumed and hinted visible (a page of a ViewPager), and a child fragment also waits until its
 * parent is visible.
 */
public class FragmentUserVisibleController {

    public interface UserVisibleCallback {
        void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause);

        void setWaitingShowToUser(boolean waitingShowToUser);

        boolean isWaitingShowToUser();

        boolean isVisibleToUser();

        void callSuperSetUserVisibleHint(boolean isVisibleToUser);
    }

    private final Fragment fragment;
    private final UserVisibleCallback callback;
    private boolean waitingShowToUser;

    public FragmentUserVisibleController(Fragment fragment, UserVisibleCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void activityCreated() {
        Fragment parent = fragment.getParentFragment();
        // A child hinted visible inside a hidden parent waits until the parent is shown.
        if (fragment.getUserVisibleHint() && parent != null && !parent.getUserVisibleHint()) {
            waitingShowToUser = true;
        }
    }

    public void resume() {
        if (isVisibleToUser()) callback.onVisibleToUserChanged(true, true);
    }

    public void pause() {
        if (fragment.getUserVisibleHint() && !waitingShowToUser) callback.onVisibleToUserChanged(false, true);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (fragment.isResumed() && !waitingShowToUser) callback.onVisibleToUserChanged(isVisibleToUser, false);
        if (isVisibleToUser && fragment.isAdded() && fragment.getChildFragmentManager().getFragments() != null) {
            // Children that waited for this fragment are shown with it.
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof UserVisibleCallback && ((UserVisibleCallback) child).isWaitingShowToUser()) {
                    ((UserVisibleCallback) child).setWaitingShowToUser(false);
                    child.setUserVisibleHint(true);
                }
            }
        }
    }

    public void setWaitingShowToUser(boolean waitingShowToUser) {
        this.waitingShowToUser = waitingShowToUser;
    }

    public boolean isWaitingShowToUser() {
        return waitingShowToUser;
    }

    public boolean isVisibleToUser() {
        return fragment.isResumed() && fragment.getUserVisibleHint() && !waitingShowToUser;
    }
}
