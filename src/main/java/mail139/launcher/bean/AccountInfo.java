/*
 * Holds one signed-in account's data in twenty fields: eighteen strings, plus loginType and
 * loginTime. The same object moves in three ways. Gson maps each field to the JSON key named in
 * its @SerializedName, Java serialization handles it through Serializable, and Android parcelling
 * goes through writeToParcel and the Parcel constructor that CREATOR calls. Parcelling is
 * positional, so writeToParcel and the Parcel constructor must list the fields in exactly the same
 * order and with the same types. The getters and setters store and return fields without any
 * checks.
 */
package mail139.launcher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountInfo implements Parcelable, Serializable {


    @SerializedName("account")
    @Expose
    private String account;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("skin")
    @Expose
    private String skin;

    @SerializedName("uin")
    @Expose
    private String uin;

    @Expose
    @SerializedName("userNumber")
    private String userNumber;

    @Expose
    @SerializedName("partid")
    private String partid;

    @Expose
    @SerializedName("sid")
    private String sid;

    @Expose
    @SerializedName("rmkey")
    private String rmkey;

    @Expose
    @SerializedName("maildomain")
    private String maildomain;

    @Expose
    @SerializedName("prov")
    private String prov;

    @Expose
    @SerializedName("userAttrType")
    private String userAttrType;

    @Expose
    @SerializedName("userType")
    private String userType;

    @Expose
    @SerializedName("cookies")
    private String cookies;

    @Expose
    @SerializedName("dispatchUrl")
    private String dispatchUrl;

    @Expose
    @SerializedName("simId")
    private String simId;

    @Expose
    @SerializedName("passid")
    private String passid;

    @Expose
    @SerializedName("uid")
    private String uid;

    @Expose
    @SerializedName("token")
    private String token;

    /**
     * Starts at -1 for objects made with the no-argument constructor, which Gson also uses, so
     * JSON without this key leaves -1. The Parcel constructor always overwrites it with the value
     * that was written.
     */
    @Expose
    @SerializedName("loginType")
    private int loginType = -1;

    @Expose
    @SerializedName("loginTime")
    private long loginTime;

    /**
     * Leaves every string null, loginType at -1 and loginTime at 0 until setters or Gson fill
     * them.
     */
    public AccountInfo(){

    }

    /**
     * Rebuilds an object by reading values in the order writeToParcel wrote them: eighteen
     * strings, then an int, then a long. Reading one field out of order shifts later values into
     * the wrong fields; swapping the reads of sid and rmkey, for example, hands each the other's
     * value.
     */
    public AccountInfo(Parcel in) {
        account = in.readString();
        password = in.readString();
        skin = in.readString();
        uin = in.readString();
        userNumber = in.readString();
        partid = in.readString();
        sid = in.readString();
        rmkey = in.readString();
        maildomain = in.readString();
        prov = in.readString();
        userAttrType = in.readString();
        userType = in.readString();
        cookies = in.readString();
        dispatchUrl = in.readString();
        simId = in.readString();
        passid = in.readString();
        uid = in.readString();
        token = in.readString();
        // The int and long come last; reading them before the strings would consume string data as
        // numbers.
        loginType = in.readInt();
        loginTime = in.readLong();
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel the class.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor mirrors, and ignores flags. A
     * null string is written as null and read back as null, so unset fields survive the round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(skin);
        dest.writeString(uin);
        dest.writeString(userNumber);
        dest.writeString(partid);
        dest.writeString(sid);
        dest.writeString(rmkey);
        dest.writeString(maildomain);
        dest.writeString(prov);
        dest.writeString(userAttrType);
        dest.writeString(userType);
        dest.writeString(cookies);
        dest.writeString(dispatchUrl);
        dest.writeString(simId);
        dest.writeString(passid);
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeInt(loginType);
        dest.writeLong(loginTime);
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getPartid() {
        return partid;
    }

    public void setPartid(String partid) {
        this.partid = partid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRmkey() {
        return rmkey;
    }

    public void setRmkey(String rmkey) {
        this.rmkey = rmkey;
    }

    public String getMaildomain() {
        return maildomain;
    }

    public void setMaildomain(String maildomain) {
        this.maildomain = maildomain;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getUserAttrType() {
        return userAttrType;
    }

    public void setUserAttrType(String userAttrType) {
        this.userAttrType = userAttrType;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public String getDispatchUrl() {
        return dispatchUrl;
    }

    public void setDispatchUrl(String dispatchUrl) {
        this.dispatchUrl = dispatchUrl;
    }

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public String getPassid() {
        return passid;
    }

    public void setPassid(String passid) {
        this.passid = passid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Joins all twenty fields, with strings in single quotes and the two numbers bare; a null
     * string shows as the text null inside quotes, as in account='null'.
     */
    @Override
    public String toString() {
        return "AccountInfo{" +
                "account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", skin='" + skin + '\'' +
                ", uin='" + uin + '\'' +
                ", userNumber='" + userNumber + '\'' +
                ", partid='" + partid + '\'' +
                ", sid='" + sid + '\'' +
                ", rmkey='" + rmkey + '\'' +
                ", maildomain='" + maildomain + '\'' +
                ", prov='" + prov + '\'' +
                ", userAttrType='" + userAttrType + '\'' +
                ", userType='" + userType + '\'' +
                ", cookies='" + cookies + '\'' +
                ", dispatchUrl='" + dispatchUrl + '\'' +
                ", simId='" + simId + '\'' +
                ", passid='" + passid + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", loginType=" + loginType +
                ", loginTime=" + loginTime +
                '}';
    }
}
