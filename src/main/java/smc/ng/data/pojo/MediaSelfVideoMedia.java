/*
 * Describes one media file of a self-media video: audio and video encoding details, duration,
 * size, file identifiers, usage code and access paths, plus ids and status. Every String setter
 * trims its argument and passes null through as null, so stored text never has leading or trailing
 * whitespace. The Integer setters and all getters store or return values unchanged.
 */
package smc.ng.data.pojo;

/**
 * 视频详细信息
 */
public class MediaSelfVideoMedia {
    /**
     * The Integer fields id, mediatype, status and videoid are wrappers, so they are null until
     * set rather than 0; unboxing one into an int before it is set throws NullPointerException.
     */
    private Integer id;

    /**
     * Rates, sample rates and channel counts are kept as text, so no unit or numeric format is
     * checked; comparing them numerically means parsing them first.
     */
    private String audiobitrate;

    private String audiochannels;

    private String audiodecoder;

    private String audiosamplingrate;

    /**
     * duration and the size fields are also plain strings; their units are not recorded in this
     * class.
     */
    private String duration;

    private String mediacoderate;

    private String mediafileid;

    private String mediafilename;

    private String mediaformat;

    private String mediasize;

    private Integer mediatype;

    private String mediausagecode;

    private String mediausagedesc;

    /**
     * portolvisitpath and visitpath are two separate paths; nothing here derives one from the
     * other.
     */
    private String portolvisitpath;

    private Integer status;

    private String videobitrate;

    private String videodecoder;

    private String videoframerate;

    private Integer videoid;

    private String videosize;

    private String visitpath;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAudiobitrate() {
        return audiobitrate;
    }

    public void setAudiobitrate(String audiobitrate) {
        // Trimming example: " 128k " is stored as "128k", a string of only spaces becomes "", and
        // null stays null. The other String setters follow the same pattern.
        this.audiobitrate = audiobitrate == null ? null : audiobitrate.trim();
    }

    public String getAudiochannels() {
        return audiochannels;
    }

    public void setAudiochannels(String audiochannels) {
        this.audiochannels = audiochannels == null ? null : audiochannels.trim();
    }

    public String getAudiodecoder() {
        return audiodecoder;
    }

    public void setAudiodecoder(String audiodecoder) {
        this.audiodecoder = audiodecoder == null ? null : audiodecoder.trim();
    }

    public String getAudiosamplingrate() {
        return audiosamplingrate;
    }

    public void setAudiosamplingrate(String audiosamplingrate) {
        this.audiosamplingrate = audiosamplingrate == null ? null : audiosamplingrate.trim();
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        // A duration such as " 00:10:00" is kept as "00:10:00"; no check is made that it parses as
        // a time.
        this.duration = duration == null ? null : duration.trim();
    }

    public String getMediacoderate() {
        return mediacoderate;
    }

    public void setMediacoderate(String mediacoderate) {
        this.mediacoderate = mediacoderate == null ? null : mediacoderate.trim();
    }

    public String getMediafileid() {
        return mediafileid;
    }

    public void setMediafileid(String mediafileid) {
        this.mediafileid = mediafileid == null ? null : mediafileid.trim();
    }

    public String getMediafilename() {
        return mediafilename;
    }

    public void setMediafilename(String mediafilename) {
        this.mediafilename = mediafilename == null ? null : mediafilename.trim();
    }

    public String getMediaformat() {
        return mediaformat;
    }

    public void setMediaformat(String mediaformat) {
        this.mediaformat = mediaformat == null ? null : mediaformat.trim();
    }

    public String getMediasize() {
        return mediasize;
    }

    public void setMediasize(String mediasize) {
        this.mediasize = mediasize == null ? null : mediasize.trim();
    }

    public Integer getMediatype() {
        return mediatype;
    }

    /**
     * setMediatype, unlike the String setters, stores its value as given, including null.
     */
    public void setMediatype(Integer mediatype) {
        this.mediatype = mediatype;
    }

    public String getMediausagecode() {
        return mediausagecode;
    }

    public void setMediausagecode(String mediausagecode) {
        this.mediausagecode = mediausagecode == null ? null : mediausagecode.trim();
    }

    public String getMediausagedesc() {
        return mediausagedesc;
    }

    public void setMediausagedesc(String mediausagedesc) {
        this.mediausagedesc = mediausagedesc == null ? null : mediausagedesc.trim();
    }

    public String getPortolvisitpath() {
        return portolvisitpath;
    }

    public void setPortolvisitpath(String portolvisitpath) {
        this.portolvisitpath = portolvisitpath == null ? null : portolvisitpath.trim();
    }

    public String getVideobitrate() {
        return videobitrate;
    }

    public void setVideobitrate(String videobitrate) {
        this.videobitrate = videobitrate == null ? null : videobitrate.trim();
    }

    public String getVideodecoder() {
        return videodecoder;
    }

    public void setVideodecoder(String videodecoder) {
        this.videodecoder = videodecoder == null ? null : videodecoder.trim();
    }

    public String getVideoframerate() {
        return videoframerate;
    }

    public void setVideoframerate(String videoframerate) {
        this.videoframerate = videoframerate == null ? null : videoframerate.trim();
    }

    public String getVideosize() {
        return videosize;
    }

    public void setVideosize(String videosize) {
        this.videosize = videosize == null ? null : videosize.trim();
    }

    public String getVisitpath() {
        return visitpath;
    }

    public void setVisitpath(String visitpath) {
        this.visitpath = visitpath == null ? null : visitpath.trim();
    }

    public Integer getVideoid() {
        return videoid;
    }

    public void setVideoid(Integer videoid) {
        this.videoid = videoid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        // status accepts any Integer or null; no set of allowed values is checked.
        this.status = status;
    }
}
