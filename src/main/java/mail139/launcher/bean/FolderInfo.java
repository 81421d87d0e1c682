/*
 * Describes one mail folder: its counts, display attributes, sort position and passid. It moves as
 * JSON through Gson and between Android components as a Parcel. The Parcel constructor reads back
 * exactly what writeToParcel writes, in the same order, with the nullable _id and the boolean show
 * each encoded through a marker byte. Equality and hashing rest on fid alone, so collections treat
 * two objects with the same fid as one folder, whatever their other fields hold.
 */
package mail139.launcher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FolderInfo implements Parcelable {
    /**
     * Nullable, unlike the other numbers, so parcelling must record whether a value is present.
     */
    @SerializedName("_id")
    @Expose
    private Long _id;

    /**
     * 文件夹id
     */
    @Expose
    @SerializedName("fid")
    private int fid;

    @Expose
    @SerializedName("type")
    private int type;

    /**
     * 文件夹名称
     */
    @Expose
    @SerializedName("name")
    private String name;


    /**
     * 文件夹邮件URL
     */
    @Expose
    @SerializedName("url")
    private String url;

    /**
     * 文件夹总数
     */
    @Expose
    @SerializedName("totalCount")
    private int totalCount;

    /**
     * 文件夹未读数
     */
    @Expose
    @SerializedName("unreadCount")
    private int unreadCount;

    /**
     * 文件夹标记图标
     */
    @Expose
    @SerializedName("folderDrawableRes")
    private int folderDrawableRes;

    @Expose
    @SerializedName("folderColor")
    private int folderColor;
    @Expose
    @SerializedName("show")
    private boolean show;

    /**
     * Defaults to the largest int, so a folder whose sortId is never set compares above any value
     * that was assigned. The Parcel constructor and the full constructor both overwrite it.
     */
    @Expose
    @SerializedName("sortId")
    private int sortId = Integer.MAX_VALUE;

    @Expose
    @SerializedName("passid")
    private String passid;

    /**
     * Keeps the defaults: null _id, zero numbers, false show and sortId at Integer.MAX_VALUE.
     */
    public FolderInfo(){
    }

    /**
     * Reads the presence byte first: 0 leaves _id null, and any other value means a long follows.
     * For example, byte 1 then long 42 gives _id 42, while a lone 0 byte goes straight on to fid.
     */
    public FolderInfo(Parcel in) {
        if (in.readByte() == 0) {
            _id = null;
        } else {
            _id = in.readLong();
        }
        fid = in.readInt();
        type = in.readInt();
        name = in.readString();
        url = in.readString();
        totalCount = in.readInt();
        unreadCount = in.readInt();
        folderDrawableRes = in.readInt();
        folderColor = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel emits.
        show = in.readByte() != 0;
        sortId = in.readInt();
        passid = in.readString();
    }

    /**
     * Takes the database id first, then the values in field order, and stores all of them as given
     * without checks.
     */
    public FolderInfo(Long id,int fid,int type, String name, String url, int totalCount, int unreadCount, int folderDrawableRes, int folderColor, boolean show, int sortId,String passid) {
        this._id = id;
        this.fid = fid;
        this.type = type;
        this.name = name;
        this.url = url;
        this.totalCount = totalCount;
        this.unreadCount = unreadCount;
        this.folderDrawableRes = folderDrawableRes;
        this.folderColor = folderColor;
        this.show = show;
        this.sortId = sortId;
        this.passid = passid;
    }

    /**
     * Android finds this field by the name CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel in) {
            return new FolderInfo(in);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a 0 byte for a null _id, or a 1 byte followed by the long, so the reader knows
     * whether a long follows. The rest of the order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(_id);
        }
        dest.writeInt(fid);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(totalCount);
        dest.writeInt(unreadCount);
        dest.writeInt(folderDrawableRes);
        dest.writeInt(folderColor);
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeInt(sortId);
        dest.writeString(passid);
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getFolderDrawableRes() {
        return folderDrawableRes;
    }

    public void setFolderDrawableRes(int folderDrawableRes) {
        this.folderDrawableRes = folderDrawableRes;
    }

    public int getFolderColor() {
        return folderColor;
    }

    public void setFolderColor(int folderColor) {
        this.folderColor = folderColor;
    }

    /**
     * isShow and getShow both return the same show field.
     */
    public boolean isShow() {
        return show;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getPassid() {
        return passid;
    }

    public void setPassid(String passid) {
        this.passid = passid;
    }

    /**
     * Compares fid only; a null or non-FolderInfo argument gives false. A renamed copy with the
     * same fid is still equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof FolderInfo)) return false;
        int fid = ((FolderInfo) obj).getFid();
        return getFid() == fid;
    }

    /**
     * Returns fid, matching equals, so equal folders share a hash code.
     */
    @Override
    public int hashCode() {
        return fid;
    }

    /**
     * Lists every field except passid.
     */
    @Override
    public String toString() {
        return "FolderInfo{" +
                "_id=" + _id +
                ", fid=" + fid +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", totalCount=" + totalCount +
                ", unreadCount=" + unreadCount +
                ", folderDrawableRes=" + folderDrawableRes +
                ", folderColor=" + folderColor +
                ", show=" + show +
                ", sortId=" + sortId +
                '}';
    }
}
