// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

/** What the parser found: the version on offer, its package and how to treat it. */
public class UpdateInfo {
    public boolean hasUpdate;
    public boolean isForce;
    public boolean isAutoInstall;
    public boolean isIgnorable;
    /** How often a version that is not forced is offered; 0 for no limit. */
    public int maxTimes;
    public int versionCode;
    public String versionName;
    public String updateContent;
    public String url;
    /** The version's key, by which it is ignored and its package named. */
    public String md5;
    /** The md5 of the package file, checked after the download when given. */
    public String fileMd5;
    /** The package's size in bytes. */
    public long size;
}
