/*
 * Holds the parsed reply of an account login call: a top-level code and summary plus a nested
 * WrapResult under the JSON key "var", which in turn carries a list of WrapConfig entries. Gson
 * fills each field through its @SerializedName key. Every field also carries @Expose, so a Gson
 * instance that skips fields without @Expose still reads and writes all of them. The outer class
 * and both nested classes implement Serializable, so a filled result can go through Java
 * serialization as one object graph, as long as the configs list instance is itself serializable.
 */
package mail139.launcher.net.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccountLoginResult implements Serializable
{

    /**
     * Kept as a String, so a numeric code in the JSON is read as its text; it stays null when the
     * key is absent.
     */
    @Expose
    @SerializedName("code")
    private String code;

    /**
     * Starts as an empty string through the field initializer. Gson builds the object with the
     * no-argument constructor, so a reply without "summary" leaves it empty, while an explicit
     * JSON null still sets it to null.
     */
    @Expose
    @SerializedName("summary")
    private String summary = "";

    /**
     * Null when the reply has no "var" object, so the nested values must be null-checked before
     * they are read.
     */
    @Expose
    @SerializedName("var")
    private WrapResult var;


    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public WrapResult getVar()
    {
        return var;
    }

    public void setVar(WrapResult var)
    {
        this.var = var;
    }


    /**
     * Nested payload under "var". Every field is a String, so numeric JSON values arrive as their
     * text, and keys missing from the reply leave their fields null.
     */
    public static class WrapResult implements Serializable
    {

        @Expose
        @SerializedName("uin")
        private String uin;

        /**
         * Holds one WrapConfig per element of the "configs" array, in array order; it is null
         * rather than empty when the key is missing.
         */
        @Expose
        @SerializedName("configs")
        private List<WrapConfig> configs;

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
        @SerializedName("autoSecretKey")
        private String autoSecretKey;

        @Expose
        @SerializedName("userAttrType")
        private String userAttrType;

        @Expose
        @SerializedName("userType")
        private String userType;

        public String getUin()
        {
            return uin;
        }

        public void setUin(String uin)
        {
            this.uin = uin;
        }

        public String getUserNumber()
        {
            return userNumber;
        }

        public void setUserNumber(String userNumber)
        {
            this.userNumber = userNumber;
        }

        public String getPartid()
        {
            return partid;
        }

        public void setPartid(String partid)
        {
            this.partid = partid;
        }

        public String getSid()
        {
            return sid;
        }

        public void setSid(String sid)
        {
            this.sid = sid;
        }

        public String getRmkey()
        {
            return rmkey;
        }

        public void setRmkey(String rmkey)
        {
            this.rmkey = rmkey;
        }

        public String getMaildomain()
        {
            return maildomain;
        }

        public void setMaildomain(String maildomain)
        {
            this.maildomain = maildomain;
        }

        public String getProv()
        {
            return prov;
        }

        public void setProv(String prov)
        {
            this.prov = prov;
        }

        public String getUserAttrType()
        {
            return userAttrType;
        }

        public void setUserAttrType(String userAttrType)
        {
            this.userAttrType = userAttrType;
        }

        public String getUserType()
        {
            return userType;
        }

        public void setUserType(String userType)
        {
            this.userType = userType;
        }

        public List<WrapConfig> getConfigs()
        {
            return configs;
        }

        public void setConfigs(List<WrapConfig> configs)
        {
            this.configs = configs;
        }

        public String getAutoSecretKey()
        {
            return autoSecretKey;
        }

        public void setAutoSecretKey(String autoSecretKey)
        {
            this.autoSecretKey = autoSecretKey;
        }

    }


    /**
     * One entry of the "configs" array: an id, a type and two values val1 and val2, all stored as
     * text and each null when its key is absent.
     */
    public static class WrapConfig implements Serializable
    {

        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("val1")
        private String val1;

        @Expose
        @SerializedName("val2")
        private String val2;


        public String getId()
        {
            return id;
        }


        public void setId(String id)
        {
            this.id = id;
        }


        public String getVal1()
        {
            return val1;
        }


        public void setVal1(String val1)
        {
            this.val1 = val1;
        }


        public String getVal2()
        {
            return val2;
        }


        public void setVal2(String val2)
        {
            this.val2 = val2;
        }


        public String getType()
        {
            return type;
        }


        public void setType(String type)
        {
            this.type = type;
        }

    }


}
