/*
 * Decides whether a failed request may be tried again and pauses before it is. shouldRetry refuses
 * once the attempt number exceeds maxRetries or the exception is an InterruptedIOException (which
 * covers SocketTimeoutException) or an SSLException. Otherwise it allows a retry, sleeping 1500 ms
 * on the calling thread first.
 */
package cn.evledex.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;

class RetryPolicy {

    /**
     * Raw sets of Class objects, matched with isInstance so subclasses count.
     */
    private static HashSet retryableTypes = new HashSet();

    private static HashSet nonRetryableTypes = new HashSet();

    static {
        retryableTypes.add(NoHttpResponseException.class);
        retryableTypes.add(UnknownHostException.class);
        retryableTypes.add(SocketException.class);

        nonRetryableTypes.add(InterruptedIOException.class);
        nonRetryableTypes.add(SSLException.class);
    }

    private final int maxRetries;

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * With maxRetries 3, attempt 4 returns false, and an SSLException returns false at any
     * attempt, printing its stack trace.
     */
    public boolean shouldRetry(IOException e,int currentRetry){
        boolean retry = true;
        if(currentRetry > maxRetries){
            retry = false;
        }else{
            boolean exceptionProcessor = !containsInstance(nonRetryableTypes,e);
            if(!exceptionProcessor){
                retry = false;
            }else{
                if(containsInstance(retryableTypes,e)){
                    retry = true;
                }else{
                    retry = true;
                }
            }
        }
        if(retry){
            // SystemClock.sleep does not throw on interrupt, so the calling thread always waits
            // the full 1.5 s.
            SystemClock.sleep(1500);
        }else{
            e.printStackTrace();
        }
        return retry;
    }

    /**
     * Linear scan using isInstance, e.g. a SocketTimeoutException matches InterruptedIOException.
     */
    protected boolean containsInstance(HashSet set, Throwable t){
        boolean contains = false;
        for(Object temp : set){
            Class<?> clazz = (Class<?>) temp;
            if(clazz.isInstance(t)){
                contains = true;
                break;
            }
        }
        return contains;
    }

}
