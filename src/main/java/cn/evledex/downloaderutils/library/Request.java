/*
 * Carries one download request across a Parcel, such as an Intent extra, as a url, a path, a
 * directory flag and a header map. writeToParcel and the Parcel constructor must keep the same
 * field order, and Android rebuilds the object from that parcel through CREATOR.
 */
package cn.evledex.downloaderutils.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A download that a caller asks for: url, target path and the request headers, handed to the
 * download manager screen in the extra "extra_request".
 */
public class Request implements Parcelable {
    private final String url;
    private final String path;
    private final boolean pathAsDirectory;
    /**
     * Held as given, not copied, so getHeaders hands callers the same map the constructor took.
     */
    private final HashMap<String, String> headers;

    public Request(String url, String path, boolean pathAsDirectory, HashMap<String, String> headers) {
        this.url = url;
        this.path = path;
        this.pathAsDirectory = pathAsDirectory;
        this.headers = headers;
    }

    @SuppressWarnings("unchecked")
    protected Request(Parcel in) {
        url = in.readString();
        path = in.readString();
        pathAsDirectory = in.readByte() != 0;
        // Reads back in the order writeToParcel writes: url, path, the flag as one byte (nonzero
        // means true), then the header map as a Serializable, which is why the unchecked cast is
        // needed.
        headers = (HashMap<String, String>) in.readSerializable();
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public boolean isPathAsDirectory() {
        return pathAsDirectory;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(path);
        // The boolean goes out as the byte 1 or 0, matching the readByte() != 0 test when it is
        // read back.
        dest.writeByte((byte) (pathAsDirectory ? 1 : 0));
        dest.writeSerializable(headers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
