package cn.evledex.downloaderutils.library;

/**
 * The keys of {@link IDownloadTask#setParams}. {@link #KEY_PATH} has the lowest code, so a path
 * given in the same call is set before {@link #KEY_PATH_AS_DIRECTORY} reads it.
 */
public enum TaskParams {
    KEY_PATH(1),
    KEY_PATH_AS_DIRECTORY(2),
    KEY_LISTENER(3),
    KEY_MAX_PROGRESS_CALLBACK(4),
    KEY_MIN_CALLBACK_INTERVAL(5),
    KEY_IGNORED_PROGRESS_CALLBACK(6),
    KEI_TAG(7),
    KEY_FORCE_REDOWNLOAD(8),
    KEY_AUTO_RETRY_TIMES(9),
    KEY_SYNC_CALLBACK(10),
    KEY_WIFI_REQUIRED(11);

    private final int code;

    TaskParams(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static TaskParams getByCode(int code) {
        for (TaskParams params : values()) {
            if (params.code == code) {
                return params;
            }
        }
        throw new IllegalArgumentException("unknown download_utils param code " + code);
    }
}
