/*
 * Maps the captcha-check reply through Gson. The code and summary fields come from BaseResult, and
 * the nested var object carries the check's result string.
 */
package mail139.launcher.net.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The captcha check: var.result "0" when the answer is right.
 */
public class CheckVerifyPicResult extends BaseResult {
    @Expose
    @SerializedName("var")
    private WrapResult var;

    /**
     * Gson leaves this null when the reply has no var object, so check it before reading the
     * result.
     */
    public WrapResult getVar() {
        return var;
    }

    public static class WrapResult {
        @Expose
        @SerializedName("result")
        private String result;

        public String getResult() {
            return result;
        }
    }
}
