// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

/** The package download, called on the main thread. */
public interface OnDownloadListener {
    void onStart();

    void onProgress(int percent);

    void onFinish();
}
