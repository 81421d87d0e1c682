/*
 * Maps the reply of a folder listing call. The top-level object carries a code, a summary and a
 * set of int counters, and its "var" array becomes a list of FolderItem, each holding its own
 * FolderState under "stats". Gson fills the fields through their @SerializedName keys. An int
 * field left out of the JSON stays 0, so a missing counter cannot be told apart from a zero one.
 * FolderItem defines equality by fid alone, so lists and sets of items compare, search and
 * deduplicate by that id regardless of their other fields.
 */
package mail139.launcher.net.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FolderResult
{

    /**
     * Kept as text, so a numeric JSON code arrives as its digits; it stays null when the key is
     * missing.
     */
    @Expose
    @SerializedName("code")
    private String code;

    /**
     * Protected, unlike the private fields around it, so subclasses can read it directly. It is ""
     * until Gson sets it, and an explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("summary")
    protected String summary = "";

    /**
     * Primitive int: an absent or null "passFlag" leaves 0, because Gson skips null values for
     * primitive fields.
     */
    @Expose
    @SerializedName("passFlag")
    private int passFlag;

    @Expose
    @SerializedName("totalStarCount")
    private int totalStarCount;

    @Expose
    @SerializedName("unreadStarCount")
    private int unreadStarCount;


    @Expose
    @SerializedName("totalTaskCount")
    private int totalTaskCount;

    @Expose
    @SerializedName("todoTaskCount")
    private int todoTaskCount;

    @Expose
    @SerializedName("totalBillCount")
    private int totalBillCount;

    @Expose
    @SerializedName("newBillCount")
    private int newBillCount;

    @Expose
    @SerializedName("totalSubscriptionCount")
    private int totalSubscriptionCount;

    @Expose
    @SerializedName("newSubscriptionCount")
    private int newSubscriptionCount;

    @Expose
    @SerializedName("totalCzMobileCount")
    private int totalCzMobileCount;

    @Expose
    @SerializedName("newCzMobileCount")
    private int newCzMobileCount;

    @Expose
    @SerializedName("totalJourneyCount")
    private int totalJourneyCount;

    @Expose
    @SerializedName("newJourneyCount")
    private int newJourneyCount;


    /**
     * A lone counter with no matching total field.
     */
    @Expose
    @SerializedName("enterpriseNewNum")
    private int enterpriseNewNum;


    /**
     * Null when "var" is missing; otherwise it holds one FolderItem per array element, in JSON
     * order.
     */
    @Expose
    @SerializedName("var")
    private List<FolderItem> var;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public int getPassFlag()
    {
        return passFlag;
    }

    public void setPassFlag(int passFlag)
    {
        this.passFlag = passFlag;
    }

    public int getTotalStarCount()
    {
        return totalStarCount;
    }

    public void setTotalStarCount(int totalStarCount)
    {
        this.totalStarCount = totalStarCount;
    }

    public int getUnreadStarCount()
    {
        return unreadStarCount;
    }

    public void setUnreadStarCount(int unreadStarCount)
    {
        this.unreadStarCount = unreadStarCount;
    }

    public int getTotalTaskCount()
    {
        return totalTaskCount;
    }

    public void setTotalTaskCount(int totalTaskCount)
    {
        this.totalTaskCount = totalTaskCount;
    }

    public int getTodoTaskCount()
    {
        return todoTaskCount;
    }

    public void setTodoTaskCount(int todoTaskCount)
    {
        this.todoTaskCount = todoTaskCount;
    }

    public int getTotalBillCount()
    {
        return totalBillCount;
    }

    public void setTotalBillCount(int totalBillCount)
    {
        this.totalBillCount = totalBillCount;
    }

    public int getNewBillCount()
    {
        return newBillCount;
    }

    public void setNewBillCount(int newBillCount)
    {
        this.newBillCount = newBillCount;
    }

    public int getTotalSubscriptionCount()
    {
        return totalSubscriptionCount;
    }

    public void setTotalSubscriptionCount(int totalSubscriptionCount)
    {
        this.totalSubscriptionCount = totalSubscriptionCount;
    }

    public int getNewSubscriptionCount()
    {
        return newSubscriptionCount;
    }

    public void setNewSubscriptionCount(int newSubscriptionCount)
    {
        this.newSubscriptionCount = newSubscriptionCount;
    }

    public int getTotalCzMobileCount()
    {
        return totalCzMobileCount;
    }

    public void setTotalCzMobileCount(int totalCzMobileCount)
    {
        this.totalCzMobileCount = totalCzMobileCount;
    }

    public int getNewCzMobileCount()
    {
        return newCzMobileCount;
    }

    public void setNewCzMobileCount(int newCzMobileCount)
    {
        this.newCzMobileCount = newCzMobileCount;
    }

    public int getTotalJourneyCount()
    {
        return totalJourneyCount;
    }

    public void setTotalJourneyCount(int totalJourneyCount)
    {
        this.totalJourneyCount = totalJourneyCount;
    }

    public int getNewJourneyCount()
    {
        return newJourneyCount;
    }

    public void setNewJourneyCount(int newJourneyCount)
    {
        this.newJourneyCount = newJourneyCount;
    }

    public int getEnterpriseNewNum()
    {
        return enterpriseNewNum;
    }

    public void setEnterpriseNewNum(int enterpriseNewNum)
    {
        this.enterpriseNewNum = enterpriseNewNum;
    }

    public List<FolderItem> getVar()
    {
        return var;
    }

    public void setVar(List<FolderItem> var)
    {
        this.var = var;
    }

    /**
     * Per-folder statistics read from an item's "stats" object. All six values are int, so a value
     * above 2147483647 in the JSON makes Gson throw instead of wrapping around.
     */
    public static class FolderState
    {
        @Expose
        @SerializedName("messageCount")
        private int messageCount;

        @Expose
        @SerializedName("messageSize")
        private int messageSize;

        @Expose
        @SerializedName("unreadMessageCount")
        private int unreadMessageCount;

        @Expose
        @SerializedName("unreadMessageSize")
        private int unreadMessageSize;

        @Expose
        @SerializedName("attachmentNum")
        private int attachmentNum;

        @Expose
        @SerializedName("forbiddenNum")
        private int forbiddenNum;

        public int getMessageCount()
        {
            return messageCount;
        }

        public void setMessageCount(int messageCount)
        {
            this.messageCount = messageCount;
        }

        public int getMessageSize()
        {
            return messageSize;
        }

        public void setMessageSize(int messageSize)
        {
            this.messageSize = messageSize;
        }

        public int getUnreadMessageCount()
        {
            return unreadMessageCount;
        }

        public void setUnreadMessageCount(int unreadMessageCount)
        {
            this.unreadMessageCount = unreadMessageCount;
        }

        public int getUnreadMessageSize()
        {
            return unreadMessageSize;
        }

        public void setUnreadMessageSize(int unreadMessageSize)
        {
            this.unreadMessageSize = unreadMessageSize;
        }

        public int getAttachmentNum()
        {
            return attachmentNum;
        }

        public void setAttachmentNum(int attachmentNum)
        {
            this.attachmentNum = attachmentNum;
        }

        public int getForbiddenNum()
        {
            return forbiddenNum;
        }

        public void setForbiddenNum(int forbiddenNum)
        {
            this.forbiddenNum = forbiddenNum;
        }
    }


    /**
     * One folder entry from the "var" array. Besides its own int attributes, it holds a nested
     * FolderState.
     */
    public static class FolderItem
    {
        @Expose
        @SerializedName("fid")
        private int fid;

        /**
         * Null when the entry has no "stats" object, so reading counts through getStats needs a
         * null check first.
         */
        @Expose
        @SerializedName("stats")
        private FolderState stats;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("type")
        private int type;

        @Expose
        @SerializedName("parentId")
        private int parentId;

        @Expose
        @SerializedName("folderPassFlag")
        private int folderPassFlag;

        @Expose
        @SerializedName("location")
        private int location;

        @Expose
        @SerializedName("folderColor")
        private int folderColor;

        @Expose
        @SerializedName("reserve")
        private int reserve;

        @Expose
        @SerializedName("keepPeriod")
        private int keepPeriod;

        @Expose
        @SerializedName("pop3Flag")
        private int pop3Flag;

        @Expose
        @SerializedName("hideFlag")
        private int hideFlag;

        @Expose
        @SerializedName("vipFlag")
        private int vipFlag;



        public int getFid()
        {
            return fid;
        }

        public void setFid(int fid)
        {
            this.fid = fid;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public int getType()
        {
            return type;
        }

        public void setType(int type)
        {
            this.type = type;
        }

        public int getParentId()
        {
            return parentId;
        }

        public void setParentId(int parentId)
        {
            this.parentId = parentId;
        }

        public int getFolderPassFlag()
        {
            return folderPassFlag;
        }

        public void setFolderPassFlag(int folderPassFlag)
        {
            this.folderPassFlag = folderPassFlag;
        }

        public int getLocation()
        {
            return location;
        }

        public void setLocation(int location)
        {
            this.location = location;
        }

        public int getFolderColor()
        {
            return folderColor;
        }

        public void setFolderColor(int folderColor)
        {
            this.folderColor = folderColor;
        }

        public int getReserve()
        {
            return reserve;
        }

        public void setReserve(int reserve)
        {
            this.reserve = reserve;
        }

        public int getKeepPeriod()
        {
            return keepPeriod;
        }

        public void setKeepPeriod(int keepPeriod)
        {
            this.keepPeriod = keepPeriod;
        }

        public int getPop3Flag()
        {
            return pop3Flag;
        }

        public void setPop3Flag(int pop3Flag)
        {
            this.pop3Flag = pop3Flag;
        }

        public int getHideFlag()
        {
            return hideFlag;
        }

        public void setHideFlag(int hideFlag)
        {
            this.hideFlag = hideFlag;
        }

        public int getVipFlag()
        {
            return vipFlag;
        }

        public void setVipFlag(int vipFlag)
        {
            this.vipFlag = vipFlag;
        }

        public FolderState getStats()
        {
            return stats;
        }

        public void setStats(FolderState stats)
        {
            this.stats = stats;
        }

        /**
         * Two items are equal exactly when their fid values match, whatever their name, stats or
         * flags differ; for example, two items with fid 5 and different names compare equal. A
         * null or non-FolderItem argument yields false. A subclass instance with the same fid also
         * counts as equal, because instanceof accepts subclasses.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean flag = false;
            if (o != null && o instanceof FolderItem) {
                FolderItem other = (FolderItem) o;
                // Compared through the getters, so a subclass that overrides getFid changes what
                // equality uses.
                flag = this.getFid() == other.getFid();


            }
            return flag;
        }

        /**
         * Returns fid itself, which keeps hashCode consistent with equals: items that are equal
         * share a fid and so share a hash, e.g. fid 5 hashes to 5. Because setFid can change fid,
         * the fid must not be changed while the item is inside a HashSet or used as a HashMap key,
         * or lookups will miss it.
         */
        @Override
        public int hashCode()
        {
            return getFid();
        }
    }
}
