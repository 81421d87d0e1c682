// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

/** Receives the checker's answer: the server's text for the parser, or an error. */
public interface ICheckAgent {
    void setInfo(String info);

    void setError(UpdateError error);
}
