/*
 * Profile bean with two serialized forms: Gson JSON through the annotated keys, and an Android
 * Parcel so it can travel in Intents and Bundles. The Parcel form writes the five fields in a
 * fixed order, and the reading constructor must follow that order exactly. The public no-argument
 * constructor gives Gson an empty instance to fill.
 */
package mail139.launcher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's profile as the app shows it; cached as JSON in the pref key_user_info.
 */
public class UserInfo implements Parcelable {
    @Expose
    @SerializedName("userName")
    private String userName;
    @Expose
    @SerializedName("headerUrl")
    private String headerUrl;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    /**
     * A long. When the JSON has no loginTime key it keeps its default of 0.
     */
    @Expose
    @SerializedName("loginTime")
    private long loginTime;

    public UserInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes: userName, headerUrl, email, mobile, loginTime.
     * A new field has to go in at the same place in both, or every later value shifts onto the
     * wrong field.
     */
    protected UserInfo(Parcel in) {
        userName = in.readString();
        headerUrl = in.readString();
        email = in.readString();
        mobile = in.readString();
        loginTime = in.readLong();
    }

    /**
     * Parcelable requires this static CREATOR field, which the platform uses to rebuild instances
     * and arrays from a Parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(headerUrl);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeLong(loginTime);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
