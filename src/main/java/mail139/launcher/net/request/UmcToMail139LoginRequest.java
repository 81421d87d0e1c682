/*
 * Holds three fixed values, ver, sourceid and appid, each with a default. It also holds five token
 * values that are filled by the constructor or by the setters. getStringType returns 2, the same
 * value as VerifycodeLoginRequest.
 */
package mail139.launcher.net.request;

public class UmcToMail139LoginRequest extends Request {

    private String ver = "2.0";
    private String sourceid = "1.2";
    private String appid = "5";
    /**
     * passid through machinecode have no default and are null after the no-argument constructor.
     */
    private String passid ;
    private String token ;
    private String token_cnonce ;
    private String token_timestamp;
    private String machinecode  ;

    public UmcToMail139LoginRequest() {
    }

    /**
     * Sets only the five token values. ver, sourceid and appid keep their defaults unless their
     * setters are called.
     */
    public UmcToMail139LoginRequest(String passid, String token, String token_cnonce, String token_timestamp, String machinecode) {
        this.passid = passid;
        this.token = token;
        this.token_cnonce = token_cnonce;
        this.token_timestamp = token_timestamp;
        this.machinecode = machinecode;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPassid() {
        return passid;
    }

    public void setPassid(String passid) {
        this.passid = passid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken_cnonce() {
        return token_cnonce;
    }

    public void setToken_cnonce(String token_cnonce) {
        this.token_cnonce = token_cnonce;
    }

    public String getToken_timestamp() {
        return token_timestamp;
    }

    public void setToken_timestamp(String token_timestamp) {
        this.token_timestamp = token_timestamp;
    }

    public String getMachinecode() {
        return machinecode;
    }

    public void setMachinecode(String machinecode) {
        this.machinecode = machinecode;
    }

    @Override
    public int getStringType() {
        return 2;
    }
}
