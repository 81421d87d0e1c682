/*
 * Maps a user info reply: a code, a summary and a WrapResult under "var" that holds lists of
 * EmailResult and MobileResult plus an image URL and an AddrFirstName value. The JSON keys are
 * capitalized and are matched to the fields through @SerializedName. Every class here is final and
 * Serializable, so the whole reply can go through Java serialization when its lists are
 * serializable.
 */
package mail139.launcher.net.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class UserInfoResult implements Serializable
{

    @Expose
    @SerializedName("code")
    protected String code;

    /**
     * Starts as "" through its initializer, so an absent key leaves it empty, but an explicit null
     * in the JSON replaces it.
     */
    @Expose
    @SerializedName("summary")
    protected String summary = "";

    @Expose
    @SerializedName("var")
    private WrapResult var;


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

    public WrapResult getVar() {
        return var;
    }

    public void setVar(WrapResult var) {
        this.var = var;
    }

    public static final class WrapResult implements Serializable
    {
        /**
         * Each element of the "Email" array becomes one EmailResult, which has its own "Email"
         * key; the list is null when the array is absent.
         */
        @Expose
        @SerializedName("Email")
        private List<EmailResult> Email;

        @Expose
        @SerializedName("Mobile")
        private List<MobileResult> Mobile;

        @Expose
        @SerializedName("ImageUrl")
        private String ImageUrl;


        @Expose
        @SerializedName("AddrFirstName")
        private String AddrFirstName;

        public String getAddrFirstName()
        {
            return AddrFirstName;
        }

        public void setAddrFirstName(String addrFirstName)
        {
            AddrFirstName = addrFirstName;
        }

        public String getImageUrl()
        {
            return ImageUrl;
        }

        public void setImageUrl(String imageUrl)
        {
            ImageUrl = imageUrl;
        }

        public List<EmailResult> getEmail()
        {
            return Email;
        }

        public void setEmail(List<EmailResult> email)
        {
            Email = email;
        }

        public List<MobileResult> getMobile()
        {
            return Mobile;
        }

        public void setMobile(List<MobileResult> mobile)
        {
            Mobile = mobile;
        }

    }


    /**
     * One element of the "Mobile" array, with two string values, JobMobile and FamilyMobile;
     * either one stays null when its key is missing.
     */
    public static final class MobileResult implements Serializable
    {

        @Expose
        @SerializedName("JobMobile")
        private String JobMobile;

        @Expose
        @SerializedName("FamilyMobile")
        private String FamilyMobile;

        public String getFamilyMobile()
        {
            return FamilyMobile;
        }

        public void setFamilyMobile(String familyMobile)
        {
            FamilyMobile = familyMobile;
        }

        public String getJobMobile()
        {
            return JobMobile;
        }

        public void setJobMobile(String jobMobile)
        {
            JobMobile = jobMobile;
        }

    }


    /**
     * One element of the "Email" array. Its own Email field is a single string, unlike the list of
     * the same name in WrapResult.
     */
    public static final class EmailResult implements Serializable
    {
        @Expose
        @SerializedName("Email")
        private String Email;

        @Expose
        @SerializedName("FamilyEmail")
        private String FamilyEmail;

        public String getFamilyEmail()
        {
            return FamilyEmail;
        }

        public void setFamilyEmail(String familyEmail)
        {
            FamilyEmail = familyEmail;
        }

        public String getEmail()
        {
            return Email;
        }

        public void setEmail(String email)
        {
            Email = email;
        }

    }

}
