/*
 * Holds the state of one queued upload: its database id, title, local and remote paths, a message,
 * a video id and a selection flag. It also carries the public status, send step and progress
 * counters, which the upload code updates in place. The object is Serializable so UploadService
 * can put it, and lists of it, into Intent extras.
 */
package smc.ng.data.upload.core;

import com.ng.custom.util.debug.QLLog;

import java.io.Serializable;

/**
 * 
 * @Description : 记录各视频的上传信息
 *
 */
public class UploadInfo implements Serializable {
	
	private static final long serialVersionUID = -2106884650332592996L;
	
	private final String tag = UploadInfo.class.getSimpleName();

	public static final int SEND_VIDEO = 1;
	public static final int SEND_JSON_DATA = 3;
	public static final int SEND_COMPLETE = 4;

	public static final int STATUS_START = 10;
	public static final int STATUS_PAUSE = 20;
	public static final int STATUS_COMPLETE = 30;
	public static final int STATUS_CONNECTION = 40;
	
	/**
	 * New objects start at STATUS_START and SEND_VIDEO with zero progress;
	 * UploadService.updateList(UploadInfo) stores the object and broadcasts these four fields.
	 */
	public int status = STATUS_START;
	public int sendType = SEND_VIDEO;
	public long progress = 0; // 当前上传进度
	public long sumProgree = 0; //总共需要上传进度
	
	/**
	 * -1 marks an entry not yet stored; UploadService replaces it with the id returned by
	 * DBBusiness.insert, and that id then keys the service's map.
	 */
	private long id = -1;
	private String title  = "";
	private String uploadDirectoyPath = "";
	private String videoFileName = "";
	private String imageFileName = "";
	private String localVideoFilePath = "";
	private String localImageFilePath = "";
	private String msg = "";
	
	private int videoId;
	private boolean select = false;
	
	
	
	public UploadFileMsg getUploadFileMsg(){
		UploadFileMsg msg = null;
		// For any other step, for example SEND_JSON_DATA (3) or SEND_COMPLETE (4), no message is
		// built and null is returned, so callers must check for null.
		if(this.sendType == SEND_VIDEO){
			msg = new UploadFileMsg();
			msg.fileName = this.videoFileName;
			msg.localFilePath = this.localVideoFilePath;
			msg.uploadDirectoyPath = this.uploadDirectoyPath;
		}
		return msg;
	}
	
	public String getUploadDirectoyPath() {
		return uploadDirectoyPath;
	}
	public void setUploadDirectoyPath(String uploadDirectoyPath) {
		this.uploadDirectoyPath = uploadDirectoyPath;
	}
	
	public String getVideoFileName() {
		return videoFileName;
	}
	public void setVideoFileName(String videoFileName) {
		this.videoFileName = videoFileName;
	}
	public String getImageFileName() {
		return imageFileName;
	}
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
	public String getLocalVideoFilePath() {
		return localVideoFilePath;
	}
	public void setLocalVideoFilePath(String localVideoFilePath) {
		this.localVideoFilePath = localVideoFilePath;
	}
	public String getLocalImageFilePath() {
		return localImageFilePath;
	}
	public void setLocalImageFilePath(String localImageFilePath) {
		this.localImageFilePath = localImageFilePath;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void log(){
		QLLog.e(tag, "---------start----------");
		// The title is logged under the label videoName.
		QLLog.v(tag, "videoName="+ this.title);
		QLLog.v(tag, "localFilePath="+ this.localVideoFilePath);
		QLLog.v(tag, "uploadDirectoyPath="+ this.uploadDirectoyPath);
		QLLog.v(tag, "videoId="+ this.videoId);
		QLLog.e(tag, "------------end-----------");
	}
	
}
