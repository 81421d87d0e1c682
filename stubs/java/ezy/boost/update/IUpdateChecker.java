// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

/** Asks the server whether an update exists and answers the agent. */
public interface IUpdateChecker {
    void check(ICheckAgent agent, String url);
}
