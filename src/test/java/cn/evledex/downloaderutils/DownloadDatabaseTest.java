/*
 * Checks the download table under Robolectric. Rows that SqliteDatabaseImpl inserts for the engine
 * are read back by ListDatabaseImpl, newest creation time first, once its cache is cleared.
 * clear() empties the list. Creating the engine's service after DownloaderUtils is set up removes
 * a row it cannot resume but keeps a completed one whose file exists.
 */
package cn.evledex.downloaderutils;

import android.app.Application;
import android.content.ContentValues;

import cn.evledex.downloaderutils.library.DownloaderUtils;
import cn.evledex.downloaderutils.library.connection.ConnectionConfiguration;
import cn.evledex.downloaderutils.library.database.ListDatabaseImpl;
import cn.evledex.downloaderutils.library.database.SqliteDatabaseImpl;
import cn.evledex.downloaderutils.library.model.DownloadModel;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The download table as the engine writes it and the download manager lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {
    /**
     * Robolectric's application for the running test; both database classes are built on it, so
     * they read and write one table.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a row by the column names the table uses; sofar and total are both 4, so every row
     * counts 4 of 4 bytes, which matches the 4-byte file the engine-start test writes for its
     * completed download.
     */
    private static DownloadModel model(int id, File path, byte status, long createTimeMillis) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("url", "https://file.carrier.example/dl/4/" + path.getName());
        values.put("path", path.getPath());
        values.put("status", status);
        values.put("sofar", 4);
        values.put("total", 4);
        values.put("createTimeMillis", createTimeMillis);
        DownloadModel model = new DownloadModel();
        model.setValues(values);
        return model;
    }

    /**
     * Keeps only the ids, in list order, so the assertions check the ordering too.
     */
    private static List<Integer> ids(List<DownloadModel> models) {
        List<Integer> ids = new ArrayList<>();
        for (DownloadModel model : models) ids.add(model.getId());
        return ids;
    }

    /**
     * The first getList runs on an empty table, and the later inserts only show after clearCache.
     * They come back by createTimeMillis descending, so 2000 before 1000 gives ids 2, 1, and the
     * second call, labelled cached, must give the same order.
     */
    @Test
    public void listShowsDownloadsAddedAfterAnEmptyQueryNewestFirst() {
        ListDatabaseImpl list = new ListDatabaseImpl(app);
        assertTrue(list.getList().isEmpty());
        SqliteDatabaseImpl engine = new SqliteDatabaseImpl(app);
        engine.insert(model(1, new File(app.getFilesDir(), "old.bin"), FileDownloadStatus.completed, 1000));
        engine.insert(model(2, new File(app.getFilesDir(), "new.bin"), FileDownloadStatus.paused, 2000));
        list.clearCache();
        assertEquals(Arrays.asList(2, 1), ids(list.getList()));
        assertEquals("cached", Arrays.asList(2, 1), ids(list.getList()));
    }

    @Test
    public void aClearedListHoldsNoDownload() {
        ListDatabaseImpl list = new ListDatabaseImpl(app);
        new SqliteDatabaseImpl(app).insert(model(1, new File(app.getFilesDir(), "a.bin"), FileDownloadStatus.completed, 1000));
        assertEquals(Arrays.asList(1), ids(list.getList()));
        list.clear();
        assertTrue(list.getList().isEmpty());
    }

    /**
     * Only the completed row whose 4-byte file is on disk survives; the paused row points at a
     * file that was never written, and creating the service drops it.
     */
    @Test
    public void engineStartKeepsFinishedDownloadsAndDropsOnesItCannotResume() throws Exception {
        File done = new File(app.getFilesDir(), "done.bin");
        Files.write(done.toPath(), new byte[4]);
        SqliteDatabaseImpl engine = new SqliteDatabaseImpl(app);
        engine.insert(model(1, done, FileDownloadStatus.completed, 1000));
        engine.insert(model(2, new File(app.getFilesDir(), "lost.bin"), FileDownloadStatus.paused, 2000));
        DownloaderUtils.setupOnApplicationOnCreate(app, new ConnectionConfiguration(Proxy.NO_PROXY, 30000, 30000));
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create();
        assertEquals(Arrays.asList(1), ids(new ListDatabaseImpl(app).getList()));
    }
}
