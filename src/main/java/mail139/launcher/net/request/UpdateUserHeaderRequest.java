/*
 * Carries serialId and base64Img, both marked with Expose and SerializedName, so Gson with
 * exposure filtering writes them under those keys. getStringType returns 0.
 */
package mail139.launcher.net.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateUserHeaderRequest extends Request {

    @Expose
    @SerializedName("serialId")
    private int serialId = 0;
    @Expose
    @SerializedName("base64Img")
    private String base64Img = "";

    public UpdateUserHeaderRequest() {
    }

    /**
     * serialId stays 0. With the no-argument constructor, base64Img stays an empty string.
     */
    public UpdateUserHeaderRequest(String base64Img) {
        this.base64Img = base64Img;
    }

    public int getSerialId() {
        return serialId;
    }

    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public String getBase64Img() {
        return base64Img;
    }

    public void setBase64Img(String base64Img) {
        this.base64Img = base64Img;
    }

    @Override
    public int getStringType() {
        return 0;
    }

}
