/*
 * greenDAO session that creates and registers one DAO, for FolderInfo, over the given database.
 */
package mail139.launcher.database;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import mail139.launcher.bean.FolderInfo;

/**
 * The greenDAO session over the app's database, with its one DAO.
 */
public class DaoSession extends AbstractDaoSession {
    private final FolderInfoDao folderInfoDao;

    public DaoSession(Database db) {
        super(db);
        DaoConfig config = new DaoConfig(db, FolderInfoDao.class);
        // Identity scope None means every load builds new FolderInfo objects instead of returning
        // cached ones for the same key.
        config.initIdentityScope(IdentityScopeType.None);
        folderInfoDao = new FolderInfoDao(config, this);
        // Registering lets the session's generic entity methods find this DAO when given
        // FolderInfo objects.
        registerDao(FolderInfo.class, folderInfoDao);
    }

    public FolderInfoDao getFolderInfoDao() {
        return folderInfoDao;
    }
}
