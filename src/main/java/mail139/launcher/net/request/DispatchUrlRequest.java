package mail139.launcher.net.request;

/**
 * Asks for the address of the user's web mail: the kind of login it is for.
 */
public class DispatchUrlRequest extends Request {
    private String type;

    public DispatchUrlRequest(String type) {
        this.type = type;
    }

    @Override
    public int getStringType() {
        return STRING_TYPE_XML;
    }
}
