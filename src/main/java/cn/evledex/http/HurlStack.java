/*
 * Implements HttpStack over HttpURLConnection. performRequest opens a connection with 30-second
 * timeouts, copies the caller's headers, always sends a POST carrying the request body as XML, and
 * waits for the status code. It then repackages the status, the body stream and the response
 * headers as an Apache BasicHttpResponse. An optional SSLSocketFactory applies to https URLs, and
 * openConnection is a protected hook that subclasses can override to supply the connection.
 */
package cn.evledex.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import cn.evledex.net.http.request.RequestData;

public class HurlStack  implements HttpStack{

    public static String TAG = "HurlStack";

    /**
     * Null means https connections keep the platform's default socket factory.
     */
    private final SSLSocketFactory sslSocketFactory;

    public HurlStack() {
        this(null);
    }

    public HurlStack(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    private HttpURLConnection createConnection(URL url,RequestData requestData) throws IOException{
        HttpURLConnection connection = openConnection(url);
        // Both limits are in milliseconds, so connecting and each blocking read may take up to 30
        // seconds apiece.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use caller-provided custom SslSocketFactory, if any, for HTTPS
        if ("https".equals(url.getProtocol()) && sslSocketFactory != null) {
            if (sslSocketFactory != null) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
            } else {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    SSLSocketFactory factory = sslContext.getSocketFactory();
                    ((HttpsURLConnection)connection).setSSLSocketFactory(factory);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }
        return connection;
    }

    @SuppressWarnings("deprecation")
    private static HttpEntity toHttpEntity(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }

        entity.setContent(inputStream);
        // The length is -1 when the server sends no Content-Length.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }

    /**
     * The method must be set before writeBody opens the output stream, since the request is
     * committed once the stream is obtained.
     */
    static void setPostMethod(HttpURLConnection connection, RequestData parameters)
            throws IOException {
        connection.setRequestMethod("POST");
        writeBody(connection,parameters);
    }

    /**
     * setDoOutput and the Content-Type header must come before getOutputStream; closing the stream
     * finishes the body.
     */
    private static void writeBody(HttpURLConnection connection,RequestData requestData) throws IOException{
        String string = requestData.getBody();
        byte[] body = string.getBytes();
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", "application/xml; charset=utf-8");
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }

    protected HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpResponse performRequest(RequestData requestData) throws IOException {
        // addRequestProperty appends rather than replaces, so a caller's Content-Type sits
        // alongside the one writeBody adds.
        HttpURLConnection connection = createConnection(new URL(requestData.url),requestData);
        Map<String, String> headerMap = requestData.headers;
        if (headerMap != null) {
            for (String headerName : headerMap.keySet()) {
                connection.addRequestProperty(headerName, headerMap.get(headerName));
            }
        }
        setPostMethod(connection, requestData);

        ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        // This call sends the request and blocks until the status line arrives; -1 means the reply
        // was not valid HTTP.
        int responseCode = connection.getResponseCode();
        if(responseCode == -1){
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // The status line is always labelled HTTP/1.1, whatever the server spoke.
        BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion, connection.getResponseCode(), connection.getResponseMessage());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(toHttpEntity(connection));
        // getHeaderFields lists the status line under a null key, which is skipped, and only the
        // first value of each header is kept, so a repeated Set-Cookie yields one entry.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                BasicHeader h = new BasicHeader(header.getKey(), header.getValue().get(0));
                response.addHeader(h);
            }
        }
        return response;
    }

}
