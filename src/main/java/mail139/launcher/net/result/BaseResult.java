package mail139.launcher.net.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The common reply of the mail servers: a code ("S_OK" on success) and its summary.
 */
public class BaseResult {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("summary")
    private String summary;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
