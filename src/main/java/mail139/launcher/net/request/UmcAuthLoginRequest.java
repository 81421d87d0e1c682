/*
 * Holds a sid and a checkResultType that defaults to "1". The one-argument constructor keeps that
 * default, and getStringType returns 1.
 */
package mail139.launcher.net.request;

public class UmcAuthLoginRequest extends Request {

    private String checkResultType = "1";
    /**
     * sid is null after the no-argument constructor until setSid is called.
     */
    private String sid;

    public UmcAuthLoginRequest() {
    }

    public UmcAuthLoginRequest(String sid) {
        this.sid = sid;
    }

    public UmcAuthLoginRequest(String sid, String checkResultType) {
        this.sid = sid;
        this.checkResultType = checkResultType;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCheckResultType() {
        return checkResultType;
    }

    public void setCheckResultType(String checkResultType) {
        this.checkResultType = checkResultType;
    }

    @Override
    public int getStringType() {
        return 1;
    }
}
