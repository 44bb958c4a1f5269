/*
 * Plain data holder for one media file's metadata: identifiers, usage, format and size, two access
 * paths, audio and video encoding parameters, a video reference, a status and a source. It has no
 * logic beyond getters and setters. Every field but id is a String, including numeric-looking
 * values like duration and bitrates, so callers parse them themselves.
 */
package smc.ng.data.pojo;

public class VideoMedia {

	/**
	 * id is a primitive int, so an object that was never given one reports 0, not null.
	 */
	private int id;
	/**
	 * The String fields start as null, not empty, until a setter runs, so readers should expect
	 * null for anything that was never filled in.
	 */
	private String mediafileid;
	private String mediafilename;
	private String mediausagecode;
	private String mediausagedesc;
	private String mediatype;
	private String mediaformat;
	private String mediasize;
	private String portolvisitpath;
	private String visitpath;
	/**
	 * Duration, sizes and rates are kept as text exactly as set; no unit or numeric form is
	 * enforced here, so an empty string or a non-number passes through unchanged.
	 */
	private String duration;
	private String audiobitrate;
	private String audiochannels;
	private String audiodecoder;
	private String audiosamplingrate;
	private String videodecoder;
	private String videosize;
	private String videobitrate;
	private String videoframerate;
	private String mediacoderate;
	/**
	 * videoid is a String here, while VideoPicture keeps its videoid as an int, so matching a
	 * media record to a picture by that field needs a conversion.
	 */
	private String videoid;
	/**
	 * status and source are free text too, unlike VideoPicture, whose status is an int.
	 */
	private String status;
	private String source;

	
	/**
	 * The accessors below only read or write their field; they do not validate or trim, and
	 * setters accept null.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAudiobitrate() {
		return audiobitrate;
	}

	public void setAudiobitrate(String audiobitrate) {
		this.audiobitrate = audiobitrate;
	}

	public String getAudiochannels() {
		return audiochannels;
	}

	public void setAudiochannels(String audiochannels) {
		this.audiochannels = audiochannels;
	}

	public String getAudiodecoder() {
		return audiodecoder;
	}

	public void setAudiodecoder(String audiodecoder) {
		this.audiodecoder = audiodecoder;
	}

	public String getAudiosamplingrate() {
		return audiosamplingrate;
	}

	public void setAudiosamplingrate(String audiosamplingrate) {
		this.audiosamplingrate = audiosamplingrate;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getMediacoderate() {
		return mediacoderate;
	}

	public void setMediacoderate(String mediacoderate) {
		this.mediacoderate = mediacoderate;
	}

	public String getMediafileid() {
		return mediafileid;
	}

	public void setMediafileid(String mediafileid) {
		this.mediafileid = mediafileid;
	}

	public String getMediafilename() {
		return mediafilename;
	}

	public void setMediafilename(String mediafilename) {
		this.mediafilename = mediafilename;
	}

	public String getMediaformat() {
		return mediaformat;
	}

	public void setMediaformat(String mediaformat) {
		this.mediaformat = mediaformat;
	}

	public String getMediasize() {
		return mediasize;
	}

	public void setMediasize(String mediasize) {
		this.mediasize = mediasize;
	}

	public String getMediatype() {
		return mediatype;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public String getMediausagecode() {
		return mediausagecode;
	}

	public void setMediausagecode(String mediausagecode) {
		this.mediausagecode = mediausagecode;
	}

	public String getMediausagedesc() {
		return mediausagedesc;
	}

	public void setMediausagedesc(String mediausagedesc) {
		this.mediausagedesc = mediausagedesc;
	}

	public String getPortolvisitpath() {
		return portolvisitpath;
	}

	public void setPortolvisitpath(String portolvisitpath) {
		this.portolvisitpath = portolvisitpath;
	}

	public String getVideobitrate() {
		return videobitrate;
	}

	public void setVideobitrate(String videobitrate) {
		this.videobitrate = videobitrate;
	}

	public String getVideodecoder() {
		return videodecoder;
	}

	public void setVideodecoder(String videodecoder) {
		this.videodecoder = videodecoder;
	}

	public String getVideoframerate() {
		return videoframerate;
	}

	public void setVideoframerate(String videoframerate) {
		this.videoframerate = videoframerate;
	}

	public String getVideosize() {
		return videosize;
	}

	public void setVideosize(String videosize) {
		this.videosize = videosize;
	}

	public String getVisitpath() {
		return visitpath;
	}

	public void setVisitpath(String visitpath) {
		this.visitpath = visitpath;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
