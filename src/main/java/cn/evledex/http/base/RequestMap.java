/*
 * Collects multipart form fields and writes them as one byte array: all text fields first, then
 * all file and stream fields, each group in the order its keys were first put.
 */
package cn.evledex.http.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a multipart/form-data body: texts, files and streams.
 */
public class RequestMap {
    /**
     * Putting a key again replaces its value but keeps its first position.
     */
    private final Map<String, String> texts = new LinkedHashMap<>();
    /**
     * Each value is {source, file name}: a File or an InputStream, and the name written in the
     * part header.
     */
    private final Map<String, Object[]> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) texts.put(key, value);
    }

    public void put(String key, File file) {
        if (key != null && file != null) files.put(key, new Object[] {file, file.getName()});
    }

    public void put(String key, InputStream stream, String fileName) {
        if (key != null && stream != null) files.put(key, new Object[] {stream, fileName});
    }

    /** Writes the fields as multipart/form-data parts separated by the boundary. */
    public byte[] toMultipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : texts.entrySet()) {
            // Text parts are typed text/plain UTF-8; key k with value v and boundary B writes --B,
            // the disposition line, the type line, a blank line, then v.
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
        }
        for (Map.Entry<String, Object[]> e : files.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue()[1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            Object source = e.getValue()[0];
            // A File is opened only now; a stream is read to its end and closed as well, so a
            // RequestMap holding a stream can be written once.
            try (InputStream in = source instanceof File ? new FileInputStream((File) source) : (InputStream) source) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            write(out, "\r\n");
        }
        // The closing delimiter is the boundary followed by two dashes.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
