// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

import android.content.DialogInterface;

/** The buttons of an update dialog: positive updates, neutral ignores this version, negative waits. */
public class DefaultPromptClickListener implements DialogInterface.OnClickListener {
    private final IUpdateAgent agent;
    private final boolean autoDismiss;

    public DefaultPromptClickListener(IUpdateAgent agent, boolean autoDismiss) {
        this.agent = agent;
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            agent.update();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            agent.ignore();
        }
        if (autoDismiss) dialog.dismiss();
    }
}
