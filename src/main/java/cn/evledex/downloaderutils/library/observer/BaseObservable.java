/*
 * Broadcasts download-table writes to observers through one shared instance. Each dispatch method
 * copies the observer list under its lock, then calls every observer in registration order outside
 * the lock.
 */
package cn.evledex.downloaderutils.library.observer;

import android.content.ContentValues;
import android.database.Observable;

import cn.evledex.downloaderutils.library.model.DownloadModel;

/**
 * Tells the registered observers of each change written to the download table. It is one per
 * process, and the calls come on the thread that wrote, mostly the engine's.
 */
public class BaseObservable extends Observable<BaseObservable.Observer> {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final BaseObservable INSTANCE = new BaseObservable();

    public static BaseObservable getInstance() {
        return INSTANCE;
    }

    public interface Observer {
        void onInsert(DownloadModel model);

        void onUpdate(DownloadModel model);

        void onUpdateStatus(int id, byte status);

        void onUpdateContentVaule(int id, ContentValues contentValues);

        void onUpdateId(int oldId, int newId);
    }

    private Observer[] observers() {
        synchronized (mObservers) {
            // The snapshot lets an observer register or unregister during a callback without
            // disturbing the loop, and the callbacks run without holding the lock.
            return mObservers.toArray(new Observer[0]);
        }
    }

    public void onInsert(DownloadModel model) {
        for (Observer observer : observers()) {
            observer.onInsert(model);
        }
    }

    public void onUpdate(DownloadModel model) {
        for (Observer observer : observers()) {
            observer.onUpdate(model);
        }
    }

    public void onUpdateStatus(int id, byte status) {
        for (Observer observer : observers()) {
            observer.onUpdateStatus(id, status);
        }
    }

    public void onUpdateContentVaule(int id, ContentValues contentValues) {
        for (Observer observer : observers()) {
            observer.onUpdateContentVaule(id, contentValues);
        }
    }

    public void onUpdateId(int oldId, int newId) {
        for (Observer observer : observers()) {
            observer.onUpdateId(oldId, newId);
        }
    }
}
