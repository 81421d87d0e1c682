package mail139.launcher.net.request;

/**
 * Checks a picture captcha: the account and the answer (VerifyCodeInfo JSON, URL-encoded twice).
 */
public class CheckVerifyPicRequest extends Request {
    private String account;
    private String code;

    public CheckVerifyPicRequest(String account, String code) {
        this.account = account;
        this.code = code;
    }

    @Override
    public int getStringType() {
        return STRING_TYPE_XML;
    }
}
