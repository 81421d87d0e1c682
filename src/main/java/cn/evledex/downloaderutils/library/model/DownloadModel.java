package cn.evledex.downloaderutils.library.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;

/**
 * A row of the download table: the engine's model plus the time the download was created. Models
 * read from the table or given values carry the statuses that the screens show
 * ({@link #convertStatus}).
 */
public class DownloadModel extends FileDownloadModel {
    public static final String CREATE_TIME_MILLIS = "createTimeMillis";

    private long createTimeMillis = System.currentTimeMillis();

    public long getCreateTimeMillis() {
        return createTimeMillis;
    }

    /**
     * @return the engine's file name, or for a task with a file path the last part of the path.
     */
    @Override
    public String getFilename() {
        String filename = super.getFilename();
        if ((filename == null || filename.isEmpty()) && !isPathAsDirectory() && getPath() != null) {
            filename = new File(getPath()).getName();
        }
        return filename;
    }

    public static DownloadModel convert(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        DownloadModel model = new DownloadModel();
        model.setValues(values);
        return model;
    }

    /**
     * @param withCreateTime whether the creation time goes in too (a new row); an update keeps it.
     */
    public ContentValues toContentValues(boolean withCreateTime) {
        ContentValues values = toContentValues();
        if (withCreateTime) {
            values.put(CREATE_TIME_MILLIS, createTimeMillis);
        }
        return values;
    }

    /**
     * Takes the columns that the values hold.
     */
    public void setValues(ContentValues values) {
        if (values.containsKey(ID)) {
            setId(values.getAsInteger(ID));
        }
        if (values.containsKey(URL)) {
            setUrl(values.getAsString(URL));
        }
        if (values.containsKey(PATH) || values.containsKey(PATH_AS_DIRECTORY)) {
            Object asDirectory = values.get(PATH_AS_DIRECTORY);
            setPath(values.containsKey(PATH) ? values.getAsString(PATH) : getPath(), values.containsKey(PATH_AS_DIRECTORY)
                    ? Boolean.TRUE.equals(asDirectory) || "1".equals(String.valueOf(asDirectory)) : isPathAsDirectory());
        }
        if (values.containsKey(FILENAME)) {
            setFilename(values.getAsString(FILENAME));
        }
        if (values.containsKey(STATUS)) {
            setStatus(convertStatus(values.getAsByte(STATUS)));
        }
        if (values.get(SOFAR) != null) {
            setSoFar(values.getAsLong(SOFAR));
        }
        if (values.get(TOTAL) != null) {
            setTotal(values.getAsLong(TOTAL));
        }
        if (values.containsKey(ERR_MSG)) {
            setErrMsg(values.getAsString(ERR_MSG));
        }
        if (values.containsKey(ETAG)) {
            setETag(values.getAsString(ETAG));
        }
        if (values.get(CONNECTION_COUNT) != null) {
            setConnectionCount(values.getAsInteger(CONNECTION_COUNT));
        }
        if (values.get(CREATE_TIME_MILLIS) != null) {
            createTimeMillis = values.getAsLong(CREATE_TIME_MILLIS);
        }
    }

    /**
     * Maps an engine status onto the ones the screens show: 1 ready, 3 downloading, -1 error,
     * -2 paused, -3 completed, -4 warn, 0 invalid.
     */
    public static byte convertStatus(byte status) {
        switch (status) {
            case FileDownloadStatus.pending:
            case FileDownloadStatus.toLaunchPool:
            case FileDownloadStatus.toFileDownloadService:
                return FileDownloadStatus.pending;
            case FileDownloadStatus.started:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.blockComplete:
            case FileDownloadStatus.retry:
                return FileDownloadStatus.progress;
            default:
                return status;
        }
    }
}
