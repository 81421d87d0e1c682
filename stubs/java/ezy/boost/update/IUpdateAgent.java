// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

public interface IUpdateAgent {
    UpdateInfo getInfo();

    /** Downloads the package and installs it. */
    void update();

    /** Prompts no more for this version. */
    void ignore();
}
