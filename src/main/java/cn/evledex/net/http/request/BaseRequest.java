package cn.evledex.net.http.request;

import java.io.IOException;

/**
 * Runs one RequestData: process() executes it, and a failure that escapes is handed to handleError by the caller.
 */
public abstract class BaseRequest {
    protected RequestData requestData;

    public BaseRequest(RequestData requestData) {
        this.requestData = requestData;
    }

    public void process() throws IOException {
        execute();
    }

    protected abstract void execute() throws IOException;

    protected abstract void handleError(IOException e);
}
