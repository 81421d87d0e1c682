/*
 * Holds the form values for an account login. Every field starts with a default, so the short
 * constructors only need to set the name, the password and, optionally, the verification values.
 * getStringType returns 1, the same value that GetUserInfoRequest, UmcAuthLoginRequest and
 * UpdateUserInfoRequest return.
 */
package mail139.launcher.net.request;

import java.util.Date;

public class AccountLoginRequest extends Request {

    private String clientId = "10713";
    private String version = "66";
    private String loginType = "0";
    /**
     * The name, password and verification fields start empty rather than null, so an instance
     * built with the no-argument constructor never holds null strings.
     */
    private String loginName = "";
    private String loginPassword = "";
    private String authType = "2";
    /**
     * Set once when the object is created, as the current time in milliseconds written as a
     * decimal string. A reused instance keeps that first time unless setTimeToken is called.
     */
    private String timeToken = ""+new Date().getTime();
    private String verifyCode = "";
    private String verifyAgentId = "";
    private String createAutoLoginSecretKey = "1";
    private String autoSecretKey = "";

    public AccountLoginRequest() {
    }

    public AccountLoginRequest(String loginName, String loginPassword) {
        this.loginName = loginName;
        this.loginPassword = loginPassword;
    }

    /**
     * For a retry with a verification code. Client id, version, login type, auth type and the time
     * token keep their defaults.
     */
    public AccountLoginRequest(String loginName, String loginPassword, String verifyCode, String verifyAgentId) {
        this.loginName = loginName;
        this.loginPassword = loginPassword;
        this.verifyCode = verifyCode;
        this.verifyAgentId = verifyAgentId;
    }

    /**
     * Sets seven fields. verifyCode, verifyAgentId, createAutoLoginSecretKey and autoSecretKey
     * keep their defaults.
     */
    public AccountLoginRequest(String clientId, String version, String loginType, String loginName, String loginPassword, String authType, String timeToken) {
        this.clientId = clientId;
        this.version = version;
        this.loginType = loginType;
        this.loginName = loginName;
        this.loginPassword = loginPassword;
        this.authType = authType;
        this.timeToken = timeToken;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getTimeToken() {
        return timeToken;
    }

    public void setTimeToken(String timeToken) {
        this.timeToken = timeToken;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getVerifyAgentId() {
        return verifyAgentId;
    }

    public void setVerifyAgentId(String verifyAgentId) {
        this.verifyAgentId = verifyAgentId;
    }

    public String getCreateAutoLoginSecretKey() {
        return createAutoLoginSecretKey;
    }

    public void setCreateAutoLoginSecretKey(String createAutoLoginSecretKey) {
        this.createAutoLoginSecretKey = createAutoLoginSecretKey;
    }

    public String getAutoSecretKey() {
        return autoSecretKey;
    }

    public void setAutoSecretKey(String autoSecretKey) {
        this.autoSecretKey = autoSecretKey;
    }

    @Override
    public int getStringType() {
        return 1;
    }
}
