package mail139.launcher.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer to a picture captcha: its key, the points the user tapped and their check value.
 */
public class VerifyCodeInfo {
    @Expose
    @SerializedName("k")
    private String k;
    @Expose
    @SerializedName("p")
    private List<Point> p;
    @Expose
    @SerializedName("c")
    private String c;

    public void setK(String k) {
        this.k = k;
    }

    public void setP(List<Point> p) {
        this.p = p;
    }

    public void setC(String c) {
        this.c = c;
    }

    public static class Point {
        @Expose
        @SerializedName("x")
        private int x;
        @Expose
        @SerializedName("y")
        private int y;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
