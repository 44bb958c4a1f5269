/*
 * Holds one radio channel record as a mutable bean: scalar fields for identity, naming, replay
 * settings, status and the current and next program, plus two nested lists of BroadcastResource
 * and BroadcastProgram objects. It has no logic of its own. Every getter returns the field as
 * stored and every setter assigns it unchanged, with no checks or conversion, so callers fill and
 * read it field by field in any order.
 */
package smc.ng.data.pojo;

import java.util.Date;
import java.util.List;

/**
 * 广播电台
 */
public class BroadcastChannel {

    /**
     * The int fields default to 0 until set, so a 0 here cannot be told apart from a value never
     * filled in.
     */
    private int id;
    private int stationId;
    private int copyrightId;
    private String channelName;
    private String channelLogo;
    /**
     * type, replayFlag and replayTime accept any int; this class gives them no range or meaning,
     * so their codes are defined by whatever code sets and reads them.
     */
    private int type;
    private int replayFlag;
    private int replayTime;
    private String description;
    private String programPlaying;
    /**
     * Start times are plain Strings with no parsing or format check here, unlike createTime, which
     * is a Date.
     */
    private String programPlayingStartTime;//正在播放的节目的开始时间
    private String programNext;
    private String programNextStartTime;//下一个播放的节目的开始时间
    private String screenshotURL;//截图的URL
    private int status;
    private int feeFlag;
    /**
     * setCreateTime stores the Date reference it is given, so later changes to that Date object by
     * the caller also change this channel's value.
     */
    private Date createTime;
    /**
     * Both lists stay null until their setters run; getResources and getPrograms then return the
     * stored list itself, so edits through a returned list change this channel.
     */
    private List<BroadcastResource> resources;
    private List<BroadcastProgram> programs;
    private String copyright;//版权信息

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public int getCopyrightId() {
        return copyrightId;
    }

    public void setCopyrightId(int copyrightId) {
        this.copyrightId = copyrightId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public int getReplayFlag() {
        return replayFlag;
    }

    public void setReplayFlag(int replayFlag) {
        this.replayFlag = replayFlag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReplayTime() {
        return replayTime;
    }

    public void setReplayTime(int replayTime) {
        this.replayTime = replayTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProgramPlaying() {
        return programPlaying;
    }

    public void setProgramPlaying(String programPlaying) {
        this.programPlaying = programPlaying;
    }

    public String getProgramNext() {
        return programNext;
    }

    public void setProgramNext(String programNext) {
        this.programNext = programNext;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFeeFlag() {
        return feeFlag;
    }

    public void setFeeFlag(int feeFlag) {
        this.feeFlag = feeFlag;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public List<BroadcastResource> getResources() {
        return resources;
    }

    public void setResources(List<BroadcastResource> resources) {
        this.resources = resources;
    }

    public List<BroadcastProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<BroadcastProgram> programs) {
        this.programs = programs;
    }

    public String getScreenshotURL() {
        return screenshotURL;
    }

    public void setScreenshotURL(String screenshotURL) {
        this.screenshotURL = screenshotURL;
    }

    public String getProgramPlayingStartTime() {
        return programPlayingStartTime;
    }

    public void setProgramPlayingStartTime(String programPlayingStartTime) {
        this.programPlayingStartTime = programPlayingStartTime;
    }

    public String getProgramNextStartTime() {
        return programNextStartTime;
    }

    public void setProgramNextStartTime(String programNextStartTime) {
        this.programNextStartTime = programNextStartTime;
    }
}
