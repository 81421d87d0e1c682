// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

/** Shows an available update to the user, who answers through the agent. */
public interface IUpdatePrompter {
    void prompt(IUpdateAgent agent);
}
