/*
 * Runs one HTTP exchange as a Runnable task and reports the outcome through the RequestData
 * callbacks. run hands off to the inherited process, and execute overrides the base hook to start
 * executeWithRetry, which repeatedly calls executeRequest. executeRequest sends requestData
 * through the shared HttpStack, reads the body as UTF-8 and maps the status code to a status
 * string plus onResponse or onError. When attempts run out, a ConnectException reaches run, which
 * lets handleError set a status from the message and then calls onError with code 0.
 */
package cn.evledex.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

import cn.evledex.net.http.request.BaseRequest;
import cn.evledex.net.http.request.RequestData;

class AsyncHttpRequest extends BaseRequest implements Runnable{

    public static String TAG = "AsyncHttpRequest";

    private final HttpStack stack;

    /**
     * Counts failed attempts for this object; it is never reset, so the loop's limit of 3 covers
     * the object's whole life.
     */
    private int retryCount;

    public AsyncHttpRequest(HttpStack stack,RequestData requestData) {
        super(requestData);
        this.stack = stack;
    }

    /**
     * Returns without any callback if the thread was interrupted before or after the blocking
     * call, so a cancelled task stays silent.
     */
    private void executeRequest() throws IOException{
        if(Thread.currentThread().isInterrupted()){
            return;
        }
        try {
            HttpResponse httpResponse = stack.performRequest(requestData);
            if(Thread.currentThread().isInterrupted() || requestData == null)
                return;

            StatusLine statusLine = httpResponse.getStatusLine();
            String responseString = null;
            HttpEntity result = httpResponse.getEntity();
            if(result != null){
                // Buffers the whole body in memory, so it is decoded before the status is checked;
                // only the success path passes the text on.
                HttpEntity entity = new BufferedHttpEntity(result);
                responseString = EntityUtils.toString(entity,"UTF-8");
            }
            // A 200 gives SUCCESS with the body, a 401 gives ERROR_AUTHORIZATION with 401, and any
            // other code, e.g. 404, is reported as ERROR_SERVER with 500.
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                requestData.responseBody = responseString;
                requestData.onResponse(responseString);
                // Status is set after onResponse returns, so inside that callback it still holds
                // its earlier value.
                requestData.status = "SUCCESS";
            }else if(statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED){
                requestData.status = "ERROR_AUTHORIZATION";
                requestData.onError(HttpStatus.SC_UNAUTHORIZED, requestData.status);
            }else{
                requestData.status = "ERROR_SERVER";
                requestData.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR, requestData.status);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an interrupted thread the exception is swallowed, so executeWithRetry sees a
            // normal return and stops looping.
            if(!Thread.currentThread().isInterrupted()){
                throw e;
            }
        }
    }

    /**
     * UnknownHostException, SocketException (including ConnectException) and
     * SocketTimeoutException end the loop at once; other IOExceptions and NPEs bump retryCount and
     * ask RetryPolicy. Trace: three generic failures give counts 1, 2, 3, each sleeping 1.5 s,
     * then the retryCount < 3 guard stops a fourth attempt.
     */
    private void executeWithRetry() throws IOException{
        boolean retry = true;
        RetryPolicy retryPolicy = new RetryPolicy(3);
        IOException cause = null;

        while(retry){
            try{
                if(retryCount < 3){
                    executeRequest();
                    return;
                }
                // attempt limit reached
                retry = false;
            }catch (UnknownHostException e) {
                retry = false;
                cause = e;
            }catch (SocketException e) {
                retry = false;
                cause = e;
            }catch (SocketTimeoutException e) {
                retry = false;
                cause = e;
            }catch (IOException e) {
                cause = e;
                retry = retryPolicy.shouldRetry(e,++retryCount);
            }catch (NullPointerException e) {
                cause = new IOException("NPE in HttpClient" + e.getMessage());
                retry = retryPolicy.shouldRetry(cause, ++retryCount);
            }
        }
        // cause is null only when retryCount was already 3 on entry, giving a ConnectException
        // with a null message.
        ConnectException connectException = new ConnectException(cause == null ? null : cause.getMessage());
        connectException.initCause(cause);
        throw connectException;
    }

    @Override
    protected void execute() throws IOException{
        executeWithRetry();
    }

    @Override
    protected void handleError(IOException e){
        String es = e.getMessage();
        if(es!=null && es.indexOf("Connection timed out")>-1){
            requestData.status="TIMEOUT";
        }else if(es!=null && es.indexOf("Connection refused")>-1){
            requestData.status="ERROR_SERVER";
        }else {
            requestData.status="ERROR_NET";
        }
    }

    @Override
    public void run(){
        try {
            process();
        } catch (IOException e) {
            // handleError must run first because onError is passed the status it sets.
            handleError(e);
            requestData.onError(0, requestData.status);
        }
    }
}
