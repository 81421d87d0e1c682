package cn.evledex.http.base;

/**
 * A request body sent as it is, with its content type.
 */
public class RequestEntity {
    private final String contentType;
    private final byte[] content;

    public RequestEntity(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        return content;
    }
}
