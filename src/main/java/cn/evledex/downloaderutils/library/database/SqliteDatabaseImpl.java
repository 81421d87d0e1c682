/*
 * Stores the download engine's task rows and per-connection offsets in SQLite. Engine calls on
 * download rows become DownloadModel objects or ContentValues sent to observable, while connection
 * offsets go straight to base.db. Each status update builds its values with status and adds the
 * columns that change. Maintainer walks a list of all download rows read once from base and
 * deletes the ones the engine rejects, and Maker is the hook that hands this class to the engine.
 */
package cn.evledex.downloaderutils.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.evledex.downloaderutils.library.model.DownloadModel;
import cn.evledex.downloaderutils.library.utils.DownloaderHelper;

import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.model.ConnectionModel;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The download engine's database. Writes to the download table go through
 * {@link ObservableBaseDatabaseImpl}, so the screens hear of them; the engine's connections are kept
 * in a table of their own.
 */
public class SqliteDatabaseImpl implements FileDownloadDatabase
{
    /**
     * Both helpers are built from the same context. base serves reads, clear and the raw
     * connection table, while observable takes every write to the download rows.
     */
    private final BaseDatabaseImpl base;
    private final ObservableBaseDatabaseImpl observable;

    public SqliteDatabaseImpl(final Context context)
    {
        base = new BaseDatabaseImpl(context);
        observable = new ObservableBaseDatabaseImpl(context);
    }

    /**
     * Takes the context from DownloaderHelper.getAppContext(), since customMake receives none.
     */
    public static class Maker implements FileDownloadHelper.DatabaseCustomMaker
    {
        @Override
        public FileDownloadDatabase customMake()
        {
            return new SqliteDatabaseImpl(DownloaderHelper.getAppContext());
        }
    }

    @Override
    public void onTaskStart(int id)
    {
    }

    @Override
    public FileDownloadModel find(int id)
    {
        return base.find(id);
    }

    @Override
    public List<ConnectionModel> findConnectionModel(int id)
    {
        final List<ConnectionModel> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            // Selects every connection row of this download; a task with no saved connections
            // yields an empty list, not null.
            cursor = base.db.rawQuery("SELECT * FROM " + SqliteDatabaseOpenHelper.CONNECTION_TABLE_NAME + " WHERE "
                    + ConnectionModel.ID + " = ?", new String[]{Integer.toString(id)});
            while (cursor.moveToNext())
            {
                final ConnectionModel model = new ConnectionModel();
                // The id comes from the argument rather than the cursor, since the query matched
                // only rows with that id.
                model.setId(id);
                model.setIndex(cursor.getInt(cursor.getColumnIndex(ConnectionModel.INDEX)));
                model.setStartOffset(cursor.getLong(cursor.getColumnIndex(ConnectionModel.START_OFFSET)));
                model.setCurrentOffset(cursor.getLong(cursor.getColumnIndex(ConnectionModel.CURRENT_OFFSET)));
                model.setEndOffset(cursor.getLong(cursor.getColumnIndex(ConnectionModel.END_OFFSET)));
                list.add(model);
            }
        } finally
        {
            // Closes the cursor even when reading a column throws; it stays null if rawQuery
            // itself failed.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public void removeConnections(int id)
    {
        base.db.delete(SqliteDatabaseOpenHelper.CONNECTION_TABLE_NAME, ConnectionModel.ID + " = ?",
                new String[]{Integer.toString(id)});
    }

    @Override
    public void insertConnectionModel(ConnectionModel model)
    {
        base.db.insert(SqliteDatabaseOpenHelper.CONNECTION_TABLE_NAME, null, model.toContentValues());
    }

    @Override
    public void updateConnectionModel(int id, int index, long currentOffset)
    {
        final ContentValues values = new ContentValues();
        values.put(ConnectionModel.CURRENT_OFFSET, currentOffset);
        // Matches id and index together, the connection table's primary key, so at most one row
        // changes. Only its current offset moves; the start and end offsets stay.
        base.db.update(SqliteDatabaseOpenHelper.CONNECTION_TABLE_NAME, values, ConnectionModel.ID + " = ? AND "
                + ConnectionModel.INDEX + " = ?", new String[]{Integer.toString(id), Integer.toString(index)});
    }

    @Override
    public void updateConnectionCount(int id, int count)
    {
        final ContentValues values = new ContentValues();
        values.put(FileDownloadModel.CONNECTION_COUNT, count);
        // Unlike the connection offsets, the count lives in the download row, so it goes through
        // observable.
        observable.updateContentValues(id, values);
    }

    @Override
    public void insert(FileDownloadModel downloadModel)
    {
        observable.insert(toDownloadModel(downloadModel));
    }

    @Override
    public void update(FileDownloadModel downloadModel)
    {
        final DownloadModel model = toDownloadModel(downloadModel);
        // When update reports false, the model is inserted instead, so a model the table lacks
        // still ends up as a row.
        if (!observable.update(model))
        {
            observable.insert(model);
        }
    }

    @Override
    public boolean remove(int id)
    {
        return observable.remove(id);
    }

    @Override
    public void clear()
    {
        // Empties the download rows through base first, then deletes every connection row by
        // passing a null where clause.
        base.clear();
        base.db.delete(SqliteDatabaseOpenHelper.CONNECTION_TABLE_NAME, null, null);
    }

    @Override
    public void updateOldEtagOverdue(int id, String newEtag, long sofar, long total, int connectionCount)
    {
        final ContentValues values = new ContentValues();
        values.put(FileDownloadModel.SOFAR, sofar);
        values.put(FileDownloadModel.TOTAL, total);
        values.put(FileDownloadModel.ETAG, newEtag);
        values.put(FileDownloadModel.CONNECTION_COUNT, connectionCount);
        // Status is left alone here; only progress, size, etag and connection count are rewritten.
        observable.updateContentValues(id, values);
    }

    @Override
    public void updateConnected(int id, long total, String etag, String filename)
    {
        // Statuses are stored as the engine sends them, e.g. connected. DownloadModel.setValues
        // later maps connected to progress when a row is read into a model.
        final ContentValues values = status(FileDownloadStatus.connected);
        values.put(FileDownloadModel.TOTAL, total);
        values.put(FileDownloadModel.ETAG, etag);
        values.put(FileDownloadModel.FILENAME, filename);
        observable.updateContentValues(id, values);
    }

    @Override
    public void updateProgress(int id, long sofarBytes)
    {
        final ContentValues values = status(FileDownloadStatus.progress);
        values.put(FileDownloadModel.SOFAR, sofarBytes);
        observable.updateContentValues(id, values);
    }

    @Override
    public void updateError(int id, Throwable throwable, long sofar)
    {
        final ContentValues values = status(FileDownloadStatus.error);
        // throwable must not be null, since its toString() becomes the stored message.
        values.put(FileDownloadModel.ERR_MSG, throwable.toString());
        values.put(FileDownloadModel.SOFAR, sofar);
        observable.updateContentValues(id, values);
    }

    @Override
    public void updateRetry(int id, Throwable throwable)
    {
        final ContentValues values = status(FileDownloadStatus.retry);
        values.put(FileDownloadModel.ERR_MSG, throwable.toString());
        observable.updateContentValues(id, values);
    }

    @Override
    public void updateCompleted(int id, long total)
    {
        // The row stays, so that the download manager lists the finished download.
        final ContentValues values = status(FileDownloadStatus.completed);
        // sofar is set equal to total, so a finished row shows full progress. The connection rows
        // are removed only after this status write.
        values.put(FileDownloadModel.SOFAR, total);
        values.put(FileDownloadModel.TOTAL, total);
        observable.updateContentValues(id, values);
        removeConnections(id);
    }

    @Override
    public void updatePause(int id, long sofar)
    {
        final ContentValues values = status(FileDownloadStatus.paused);
        values.put(FileDownloadModel.SOFAR, sofar);
        observable.updateContentValues(id, values);
    }

    @Override
    public void updatePending(int id)
    {
        // Only the status changes, so this uses updateStatus rather than a ContentValues write.
        observable.updateStatus(id, FileDownloadStatus.pending);
    }

    @Override
    public FileDownloadDatabase.Maintainer maintainer()
    {
        // The list is read once, when maintainer() is called. Later writes and the iterator's
        // remove do not change it.
        return new Maintainer(base.query("SELECT * FROM " + IBaseDatabase.TABLE_NAME, null));
    }

    /**
     * Returns values holding only the status column; each caller adds the columns its update
     * touches.
     */
    private static ContentValues status(byte status)
    {
        final ContentValues values = new ContentValues();
        values.put(FileDownloadModel.STATUS, status);
        return values;
    }

    private static DownloadModel toDownloadModel(FileDownloadModel downloadModel)
    {
        // An engine model that is already a DownloadModel is used as it is, keeping its creation
        // time.
        if (downloadModel instanceof DownloadModel)
        {
            return (DownloadModel) downloadModel;
        }
        final DownloadModel model = new DownloadModel();
        // A copy goes through setValues, which converts the status, e.g. retry becomes progress.
        // The new model keeps its construction time unless the values carry createTimeMillis.
        model.setValues(downloadModel.toContentValues());
        return model;
    }

    /**
     * The engine checks the rows when it starts: it resets the ones that were running and removes
     * those it can't resume. A finished download whose file is there stays in the list.
     */
    private class Maintainer implements FileDownloadDatabase.Maintainer
    {
        private final List<DownloadModel> models;

        Maintainer(List<DownloadModel> models)
        {
            this.models = models;
        }

        @Override
        public Iterator<FileDownloadModel> iterator()
        {
            final Iterator<DownloadModel> iterator = models.iterator();
            return new Iterator<FileDownloadModel>()
            {
                // Set by next() and read by remove(), so remove must follow a next() call or it
                // fails on null.
                private DownloadModel current;

                @Override
                public boolean hasNext()
                {
                    return iterator.hasNext();
                }

                @Override
                public FileDownloadModel next()
                {
                    return current = iterator.next();
                }

                @Override
                public void remove()
                {
                    // Keeps a row only if it is completed and its target file exists. For example,
                    // a paused row, or a completed row whose file was deleted, is removed together
                    // with its connection rows.
                    if (current.getStatus() != FileDownloadStatus.completed || !new File(current.getTargetFilePath()).exists())
                    {
                        observable.remove(current.getId());
                        removeConnections(current.getId());
                    }
                }
            };
        }

        @Override
        public void onFinishMaintain()
        {
        }

        @Override
        public void onRemovedInvalidData(FileDownloadModel model)
        {
        }

        @Override
        public void onRefreshedValidData(FileDownloadModel model)
        {
            // Goes through update, so a row missing from the table is inserted.
            update(model);
        }

        @Override
        public void changeFileDownloadModelId(int oldId, FileDownloadModel modelWithNewId)
        {
            // Only the download row changes its id, and the change goes through observable.
            observable.updateId(oldId, modelWithNewId.getId());
        }
    }
}
