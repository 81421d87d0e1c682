/*
 * Carries the values apn, avc and acn. Each is marked with Expose and SerializedName, so a Gson
 * instance that excludes unexposed fields writes them under exactly those keys. getStringType
 * returns 0, as UpdateUserHeaderRequest does.
 */
package mail139.launcher.net.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckAppUpdateRequest extends Request {

    @Expose
    @SerializedName("apn")
    private String apn;
    @Expose
    @SerializedName("avc")
    private int avc;
    @Expose
    @SerializedName("acn")
    private String acn;

    /**
     * apn and acn stay null and avc stays 0 until the setters are called.
     */
    public CheckAppUpdateRequest() {
    }

    public CheckAppUpdateRequest(String apn, int avc, String acn) {
        this.apn = apn;
        this.avc = avc;
        this.acn = acn;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public int getAvc() {
        return avc;
    }

    public void setAvc(int avc) {
        this.avc = avc;
    }

    public String getAcn() {
        return acn;
    }

    public void setAcn(String acn) {
        this.acn = acn;
    }

    @Override
    public int getStringType() {
        return 0;
    }
}
