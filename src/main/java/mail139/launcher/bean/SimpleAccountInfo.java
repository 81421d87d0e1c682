/*
 * Account and password pair with getters only, written by Gson under the keys account and
 * password.
 */
package mail139.launcher.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account and password kept for the next start.
 */
public class SimpleAccountInfo {
    @Expose
    @SerializedName("account")
    private String account;
    @Expose
    @SerializedName("password")
    private String password;

    public SimpleAccountInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
