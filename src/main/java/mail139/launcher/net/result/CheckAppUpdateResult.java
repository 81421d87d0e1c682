package mail139.launcher.net.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the update check. returnCode 0: a newer version exists; fp 0: the update is forced;
 * lv: the latest version name; fileSize: its size as text ("12.5M").
 */
public class CheckAppUpdateResult {
    @Expose
    @SerializedName("returnCode")
    private int returnCode;
    @Expose
    @SerializedName("fp")
    private int fp;
    @Expose
    @SerializedName("versionCode")
    private int versionCode;
    @Expose
    @SerializedName("lv")
    private String lv;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("fixLog")
    private String fixLog;
    @Expose
    @SerializedName("fileSize")
    private String fileSize;
    @Expose
    @SerializedName("fileMD5")
    private String fileMD5;

    public int getReturnCode() {
        return returnCode;
    }

    public int getFp() {
        return fp;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getLv() {
        return lv;
    }

    public String getUrl() {
        return url;
    }

    public String getFixLog() {
        return fixLog;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileMD5() {
        return fileMD5;
    }
}
