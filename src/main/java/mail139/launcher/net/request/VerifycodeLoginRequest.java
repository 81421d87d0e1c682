/*
 * Holds the user name, password, verification code and agent id for a login with a verification
 * code. auto defaults to "1" and authType defaults to "2". getStringType returns 2, as
 * UmcToMail139LoginRequest does.
 */
package mail139.launcher.net.request;

public class VerifycodeLoginRequest extends Request {

    private String auto = "1";
    private String authType = "2";
    private String UserName;
    private String Password;
    private String VerifyCode;
    private String verifyAgentId;

    /**
     * UserName, Password, VerifyCode and verifyAgentId stay null until they are set.
     */
    public VerifycodeLoginRequest() {

    }

    /**
     * Sets the four user values. auto and authType keep their defaults.
     */
    public VerifycodeLoginRequest(String userName, String password, String verifyCode, String verifyAgentId) {
        this.UserName = userName;
        this.Password = password;
        this.VerifyCode = verifyCode;
        this.verifyAgentId = verifyAgentId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getVerifyCode() {
        return VerifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.VerifyCode = verifyCode;
    }

    public String getVerifyAgentId() {
        return verifyAgentId;
    }

    public void setVerifyAgentId(String verifyAgentId) {
        this.verifyAgentId = verifyAgentId;
    }

    @Override
    public int getStringType() {
        return 2;
    }

}
