/*
 * Keeps per-user message counters for comments, replies, likes, follows and system messages, each
 * with a last-update timestamp and a companion string field. The accessors only store and return
 * fields, except getCount, which adds four of the counters into one total.
 */
package smc.ng.data.pojo;

/**
 * 消息数量统计  每条内容 回复 点赞 关注记录更新时间
 *
 */
public class MessageCountInfo {
    private int id;
    /**
     * Counters are ints that start at 0; setters accept any value, including negatives.
     */
    private int commencount;//评论数量
    private int replaycount;//回复数量
    /**
     * upcount is tracked like the others, but getCount leaves it out of the total.
     */
    private int upcount; //点赞数量
    private int followcount;//关注数量
    private int systemCount;//系统消息数量
    /**
     * Update times are longs with no unit fixed by this class; they start at 0 when never set.
     */
    private long commentupdatetime;//评论最新更新时间
    private long replayupdatetime;//回复更新时间
    private long upupdatetime;//点赞更新时间
    private long followupdatetime;//关注更新时间
    private long systemUpdateTime;//系统消息更新时间
    /**
     * userid and userthirdid both identify the user here; the class does not require either to be
     * set.
     */
    private int userid;
    private int userthirdid;

    /**
     * The five string fields run parallel to the five counters; this class never derives them from
     * the counts or times.
     */
    private String commentstr;
    private String replaystr;
    private String upstr;
    private String followstr;
    private String systemStr;




    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCommencount() {
        return commencount;
    }

    public void setCommencount(int commencount) {
        this.commencount = commencount;
    }

    public int getReplaycount() {
        return replaycount;
    }

    public void setReplaycount(int replaycount) {
        this.replaycount = replaycount;
    }

    public int getUpcount() {
        return upcount;
    }

    public void setUpcount(int upcount) {
        this.upcount = upcount;
    }

    public int getFollowcount() {
        return followcount;
    }

    public void setFollowcount(int followcount) {
        this.followcount = followcount;
    }

    public long getCommentupdatetime() {
        return commentupdatetime;
    }

    public void setCommentupdatetime(long commentupdatetime) {
        this.commentupdatetime = commentupdatetime;
    }

    public long getReplayupdatetime() {
        return replayupdatetime;
    }

    public void setReplayupdatetime(long replayupdatetime) {
        this.replayupdatetime = replayupdatetime;
    }

    public long getUpupdatetime() {
        return upupdatetime;
    }

    public void setUpupdatetime(long upupdatetime) {
        this.upupdatetime = upupdatetime;
    }

    public long getFollowupdatetime() {
        return followupdatetime;
    }

    public void setFollowupdatetime(long followupdatetime) {
        this.followupdatetime = followupdatetime;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserthirdid() {
        return userthirdid;
    }

    public void setUserthirdid(int userthirdid) {
        this.userthirdid = userthirdid;
    }

    public int getSystemCount() {
        return systemCount;
    }

    public void setSystemCount(int systemCount) {
        this.systemCount = systemCount;
    }

    public long getSystemUpdateTime() {
        return systemUpdateTime;
    }

    public void setSystemUpdateTime(long systemUpdateTime) {
        this.systemUpdateTime = systemUpdateTime;
    }


    public String getCommentstr() {
        return commentstr;
    }

    public void setCommentstr(String commentstr) {
        this.commentstr = commentstr;
    }

    public String getReplaystr() {
        return replaystr;
    }

    public void setReplaystr(String replaystr) {
        this.replaystr = replaystr;
    }

    public String getUpstr() {
        return upstr;
    }

    public void setUpstr(String upstr) {
        this.upstr = upstr;
    }

    public String getFollowstr() {
        return followstr;
    }

    public void setFollowstr(String followstr) {
        this.followstr = followstr;
    }

    public String getSystemStr() {
        return systemStr;
    }

    public void setSystemStr(String systemStr) {
        this.systemStr = systemStr;
    }

    /**
     * Sums systemCount, commencount, replaycount and followcount; upcount is not included. With
     * system 1, comment 2, reply 3, follow 4 and up 5, the result is 10, not 15. The addition is
     * plain int arithmetic, so totals beyond Integer.MAX_VALUE wrap to negative.
     */
    public int getCount(){
        return systemCount+commencount+replaycount+followcount;
    }


}
