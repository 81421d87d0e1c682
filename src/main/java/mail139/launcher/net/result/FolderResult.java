package mail139.launcher.net.result;

import com.google.gson.a.a;
import com.google.gson.a.c;

import java.util.List;

/**
 * Folder list response. The counters are primitive ints, so a counter never set reads 0 and cannot
 * be told apart from a real zero. code and var start null; summary starts as "".
 */
public class FolderResult
{

    @a
    @c(a = "code")
    private String code;

    /**
     * Unlike the other fields, summary is protected, so subclasses and this package can read it
     * directly. It starts as "".
     */
    @a
    @c(a = "summary")
    protected String summary = "";

    /**
     * passFlag and the counters below are plain int fields with no range check, so negative values
     * pass through unchanged.
     */
    @a
    @c(a = "passFlag")
    private int passFlag;

    @a
    @c(a = "totalStarCount")
    private int totalStarCount;

    @a
    @c(a = "unreadStarCount")
    private int unreadStarCount;


    @a
    @c(a = "totalTaskCount")
    private int totalTaskCount;

    @a
    @c(a = "todoTaskCount")
    private int todoTaskCount;

    @a
    @c(a = "totalBillCount")
    private int totalBillCount;

    @a
    @c(a = "newBillCount")
    private int newBillCount;

    @a
    @c(a = "totalSubscriptionCount")
    private int totalSubscriptionCount;

    @a
    @c(a = "newSubscriptionCount")
    private int newSubscriptionCount;

    @a
    @c(a = "totalCzMobileCount")
    private int totalCzMobileCount;

    @a
    @c(a = "newCzMobileCount")
    private int newCzMobileCount;

    @a
    @c(a = "totalJourneyCount")
    private int totalJourneyCount;

    @a
    @c(a = "newJourneyCount")
    private int newJourneyCount;


    @a
    @c(a = "enterpriseNewNum")
    private int enterpriseNewNum;


    /**
     * Folder entries. FolderItem.equals matches on fid only, so List.contains, indexOf and remove
     * on this list find an entry by its folder id alone.
     */
    @a
    @c(a = "var")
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

    /**
     * Stores the list reference as passed, without copying.
     */
    public void setVar(List<FolderItem> var)
    {
        this.var = var;
    }

    /**
     * Per-folder counts and sizes, held in FolderItem.stats. Every field is an int, so each
     * defaults to 0 and the sizes cannot exceed 2147483647.
     */
    public static class FolderState
    {
        @a
        @c(a = "messageCount")
        private int messageCount;

        @a
        @c(a = "messageSize")
        private int messageSize;

        @a
        @c(a = "unreadMessageCount")
        private int unreadMessageCount;

        @a
        @c(a = "unreadMessageSize")
        private int unreadMessageSize;

        @a
        @c(a = "attachmentNum")
        private int attachmentNum;

        @a
        @c(a = "forbiddenNum")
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
     * One folder. fid alone is its identity for equals; the other fields, including name and
     * stats, take no part in it. name and stats start null, and the int fields start at 0.
     */
    public static class FolderItem
    {
        @a
        @c(a = "fid")
        private int fid;

        /**
         * Null until set, so callers reading counts through getStats must check it first.
         */
        @a
        @c(a = "stats")
        private FolderState stats;

        @a
        @c(a = "name")
        private String name;

        @a
        @c(a = "type")
        private int type;

        @a
        @c(a = "parentId")
        private int parentId;

        @a
        @c(a = "folderPassFlag")
        private int folderPassFlag;

        @a
        @c(a = "location")
        private int location;

        @a
        @c(a = "folderColor")
        private int folderColor;

        @a
        @c(a = "reserve")
        private int reserve;

        @a
        @c(a = "keepPeriod")
        private int keepPeriod;

        @a
        @c(a = "pop3Flag")
        private int pop3Flag;

        @a
        @c(a = "hideFlag")
        private int hideFlag;

        @a
        @c(a = "vipFlag")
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
         * Two items are equal when their fids match, whatever their names, types or stats. For
         * example, items with fid 1 named "Inbox" and "Sent" compare equal. A null or
         * non-FolderItem argument gives false. A subclass instance with the same fid also counts
         * as equal.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean flag = false;
            if (o != null && o instanceof FolderItem) {
                FolderItem other = (FolderItem) o;
                flag = this.getFid() == other.getFid();


            }
            return flag;
        }
    }
}
