/*
 * One live-schedule entry: channel id, program name and a Date start time, plus a separately
 * stored display string for that time, which only setTime writes.
 */
package smc.ng.data.pojo;

import java.util.Date;

/**
 * 直播节目单
 */
public class BroadcastProgram {
    private int channelId;
    private String programName;
    private Date startTime;//开始时间
    private String time;//格式化后的开始时间

    public int getChannelId() {
        return channelId;
    }

    public String getProgramName() {
        return programName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
