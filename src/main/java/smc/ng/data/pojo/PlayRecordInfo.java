/*
 * Playback history entry identified by section, content id and content type. It also holds a
 * display name, poster, series name and index, when it was watched, how far playback got and the
 * total length in milliseconds, and a completed flag. Every field except contentId and contentType
 * has a setter, so a record made from the three-argument constructor is filled in step by step.
 */
package smc.ng.data.pojo;

/**
 * 播放记录
 */
public class PlayRecordInfo {
    private int sectionId;
    private int contentId;
    private int contentType;
    private String name;
    private String poster;
    private String seriesName;//剧集名称
    private int seriesIndex;//剧集序号
    private long watchTime;//观看时间
    private long watchDuration;//已观看时长(毫秒)
    private long videoDuration;//总时长(毫秒)
    private boolean complete;//是否看完

    /**
     * All ids are 0, strings null, durations 0 and complete false until the setters fill them.
     */
    public PlayRecordInfo() {
    }

    /**
     * Sets only the identifying triple; name, poster, series and time fields stay at their
     * defaults until their setters run.
     */
    public PlayRecordInfo(int sectionId, int contentId, int contentType) {
        this.sectionId = sectionId;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public long getWatchTime() {
        return watchTime;
    }

    public long getWatchDuration() {
        return watchDuration;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public void setWatchTime(long watchTime) {
        this.watchTime = watchTime;
    }

    public void setWatchDuration(long watchDuration) {
        this.watchDuration = watchDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * Stored independently of the two durations; nothing here compares watchDuration with
     * videoDuration to set it.
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

}
