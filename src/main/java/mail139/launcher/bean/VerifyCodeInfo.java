/*
 * Gson bean for a captcha answer, written with the short keys k, p and c. The outer class has
 * setters but no getters, so it is only filled and then serialized.
 */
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
    private String key;
    /**
     * Each point becomes an object in the p array. For example, points (10,20) and (35,8) give
     * "p":[{"x":10,"y":20},{"x":35,"y":8}].
     */
    @Expose
    @SerializedName("p")
    private List<Point> points;
    @Expose
    @SerializedName("c")
    private String check;

    public void setKey(String key) {
        this.key = key;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    /**
     * Static nested, so Gson and callers can create points without an outer instance.
     */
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
