/*
 * Bundles the file name, target directory path and local path needed to send one file, and can
 * write them to the log; the fields start empty rather than null.
 */
package smc.ng.data.upload.core;

import com.ng.custom.util.debug.QLLog;

import java.io.Serializable;

public class UploadFileMsg implements Serializable{
	
	private static final long serialVersionUID = -4452374294100821743L;
	
	private final String tag = UploadFileMsg.class.getSimpleName();
	public String fileName = "";
	public String uploadDirectoyPath = "";
	public String localFilePath = "";
	
	/**
	 * Package-private, so objects are made within this package, for example by
	 * UploadInfo.getUploadFileMsg.
	 */
	UploadFileMsg() {}
	
	public void log(){
		QLLog.e(tag, "============start==============");
		QLLog.v(tag, "fileName="+ this.fileName);
		QLLog.v(tag, "uploadDirectoyPath="+ this.uploadDirectoyPath);
		QLLog.v(tag, "localFilePath="+ this.localFilePath);
		QLLog.e(tag, "==============end===============");
	}
}
