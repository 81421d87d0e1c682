package mail139.launcher.net.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The address of the user's web mail: code, summary and var.loginUrl.
 */
public class DispatcherUrlResult extends BaseResult {
    @Expose
    @SerializedName("var")
    private WrapResult var;

    public WrapResult getVar() {
        return var;
    }

    public static class WrapResult {
        @Expose
        @SerializedName("loginUrl")
        private String loginUrl;

        public String getLoginUrl() {
            return loginUrl;
        }
    }
}
