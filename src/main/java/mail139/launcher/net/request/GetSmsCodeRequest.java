package mail139.launcher.net.request;

/**
 * Asks for a login code by SMS to the account's phone.
 */
public class GetSmsCodeRequest extends Request {
    private String account;

    public GetSmsCodeRequest(String account) {
        this.account = account;
    }

    @Override
    public int getStringType() {
        return STRING_TYPE_XML;
    }
}
