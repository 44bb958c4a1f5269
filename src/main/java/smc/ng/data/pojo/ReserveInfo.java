/*
 * Records one reservation for a channel section: who made it, its content and time, a send status,
 * and a copy of the channel's name, description and image. It is a plain bean whose accessors
 * store and return each field unchanged with no checks.
 */
package smc.ng.data.pojo;

/**
 * 直播回放预约
 */
public class ReserveInfo {
    private int id;
    private int channelid;
    private int sectionid;
    /**
     * createtime is a long while reservetime is a String, so a caller must convert one of them
     * before comparing or ordering the two.
     */
    private long createtime;//创建时间
    private String reservecontent;//预约内容
    private String reservetime;//预约时间
    private int userid;
    /**
     * userthirdid is a String here, whereas CommentInfo and MessageCountInfo hold it as an int.
     */
    private String userthirdid;
    /**
     * sendstatus starts at 0 and accepts any int; no state changes are enforced here.
     */
    private int sendstatus;//发送状态
    /**
     * The channel fields are stored alongside channelid; nothing here keeps them matching that id.
     */
    private String channelname;
    private String channeldescription;
    private String channelimg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getReservecontent() {
        return reservecontent;
    }

    public void setReservecontent(String reservecontent) {
        this.reservecontent = reservecontent;
    }

    public String getReservetime() {
        return reservetime;
    }

    public void setReservetime(String reservetime) {
        this.reservetime = reservetime;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUserthirdid() {
        return userthirdid;
    }

    public void setUserthirdid(String userthirdid) {
        this.userthirdid = userthirdid;
    }

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public int getSendstatus() {
        return sendstatus;
    }

    public void setSendstatus(int sendstatus) {
        this.sendstatus = sendstatus;
    }

    public int getSectionid() {
        return sectionid;
    }

    public void setSectionid(int sectionid) {
        this.sectionid = sectionid;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getChanneldescription() {
        return channeldescription;
    }

    public void setChanneldescription(String channeldescription) {
        this.channeldescription = channeldescription;
    }

    public String getChannelimg() {
        return channelimg;
    }

    public void setChannelimg(String channelimg) {
        this.channelimg = channelimg;
    }
}
