// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

public class UpdateError extends Exception {
    public final int code;

    public UpdateError(int code) {
        this(code, "update error " + code);
    }

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }
}
