/*
 * Holds one download task: where the file comes from and goes, its identifiers, and its live
 * progress counters. It is Serializable so DownloadService can receive it inside an intent extra,
 * and DownloadHelper rebuilds instances from database rows. The counters that change during a
 * transfer (curLength, preLength, speed) use synchronized accessors, while the other fields are
 * plain. Completion needs both the finished flag and enough bytes, as isFinished shows.
 */
package smc.ng.data.downloader.core;

import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

/**
 * <p>下载任务管理基础类
 *
 */
public class Downloader implements Serializable {

	/**
	 * Fixed so serialization does not depend on a computed class fingerprint.
	 */
	private static final long serialVersionUID = 958012318074586960L;

	private static final String TAG = Downloader.class.getSimpleName();
	
	public static final int STATE_WAIT 		= 0;	//准备
	public static final int STATE_CONNECTING 	= 1;	//连接
	public static final int STATE_DOWNLOADING 	= 2;	//下载
	public static final int STATE_PAUSED 		= 3;	//暂停
	public static final int STATE_FINISHED 	= 4;	//结束
	public static final int STATE_FAILED 		= 5;	//错误
	
	private String uuid = null;
	private String resourceUrl = null;
	private String fileDirectory = null;
	// index title  
	private String label = null;
	// content type
	private int contentType = 0;
	// media's id
	private int videoId = 0;
	// name of the download file in local
	private String fileName = null;
	// the message of the downloading connection
	private String connMessage = null;
	
	/**
	 * Holds the download kind written by DownloadService: video, clientupdate or flow.
	 */
	private String type = null;
	
	// 下载是否完成
	private boolean isFinished = false;
	// 数据是否被选中用于删除
	private boolean select = false;
	
	/** <p>下载的实体大小,单位B</p>
	 * 在下载前是初始值-1
	 */
	private int size = -1;
	
	// 当前有效的连接属性
	private HashMap<String, String> connProperties = null;
	// 当前数据的总下载量
	private int curLength;
	// 最近一次记录的下载量
	private int preLength = 0;
	// 下载速度
	private int speed;

	/** 任务当前下载状态**/
	private int state = STATE_PAUSED;
	
	/**
	 * An empty or null uuid gets a random one, so every task has a key for database updates and
	 * deletes; a stored uuid passed back in is kept as is.
	 */
	public Downloader(String url, String uuid, String label,String filePath, String fileName) {
		this.uuid = TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid;
		resourceUrl = url;
		this.label = label;
		fileDirectory = filePath;
		this.fileName = fileName;
	}
	public boolean isFinished(){
		// Both conditions must hold: with size 1000 and the flag set, curLength 999 still reports
		// false, while curLength 1000 reports true.
		return isFinished && curLength >= size;
	}
	public void setFinished(boolean finished){
		isFinished =finished; 
	}
	
	/**
	 * 下载是否失败
	 */
	public boolean isTaskFailed() {
		boolean ret = false;
		// Only STATE_FAILED counts, and each call also logs the result.
		if (getState() == STATE_FAILED) {
			ret = true;
		}
		QLLog.i(TAG, fileName + " task failed " +ret);
		return ret;
	}
	
	public String getUUID() {
		return uuid;
	}
	
	/**
	 * 获取待下载资源访问的URL
	 */
	public String getResourceUrl() {
		return resourceUrl;
	}
	
	/**
	 * 获取文件路径,不带文件名
	 */
	public String getFileDirectory() {
		return fileDirectory;
	}
	/**
	 * 标题,未设置时返回文件名
	 */
	public String getLabel(){
		// DownloadHelper.insert stores this value, so a task created without a label is saved with
		// its file name as its label.
		return !TextUtils.isEmpty(label)? label : fileName;
	}
	/**
	 * 资源种类
	 */
	public int getContentType(){
		return contentType;
	}
	public void setContentType(int type){
		contentType = type;
	}

	/**
	 * 文件id
	 */
	public int getVideoId(){
		return videoId;
	}
	public void setVideoId(int vd){
		videoId = vd;
	}
	/**
	 * 获取文件下载到本地的名字
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * 返回当前下载的资源大小
	 */
	public int getSize() {
		return size;
	}
	public void setSize(int size){
		this.size = size;
	}
	
	/**
	 * 返回当前的下载状态
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * 设置当前的下载状态
	 */
	public void setState(int state) {
		// Only the six STATE_ constants are accepted; any other number leaves the current state
		// unchanged.
		switch (state) {
		case STATE_WAIT:
		case STATE_CONNECTING:
		case STATE_DOWNLOADING:
		case STATE_PAUSED:
			this.state = state;
			break;
		case STATE_FINISHED:
		case STATE_FAILED:
			this.state = state;
			break;
		}
	}
	
	/**
	 * Synchronized so that a write from one thread is seen by readers on other threads.
	 */
	public synchronized void setCurLength(int len) {
		curLength = len;
	}
	
	/**
	 * 返回当前下载的长度
	 */
	public synchronized int getCurLength() {
		return curLength;
	}
	
	/**
	 * 返回当前的下载速度
	 */
	public synchronized int getSpeed() {
		return speed;
	}
	
	public synchronized void setSpeed(int speed) {
		this.speed = speed;
	}
	
	/**
	 * 当前数据是否被选中
	 */
	public boolean isSelect() {
		return select;
	}
	
	/**
	 * 设置当前数据是否被选中
	 * @param select
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}
	
	public synchronized int getPreLength() {
		return preLength;
	}
	
	public synchronized void setPreLength(int len) {
		preLength = len;
	}
	
	public String getConnMessage() {
		return connMessage;
	}

	public void setConnMessage(String connMessage) {
		this.connMessage = connMessage;
	}
	
	/**
	 * 设置连接信息
	 * @param key
	 * @param value
	 */
	public void setConnProperty(String key, String value) {
		// The map is created on first use, so getConnProperties returns null until a property is
		// set; HeaderTool.buildRequestProperty turns that null into "{}".
		if (connProperties == null) {
			connProperties = new HashMap<String, String>();
		}
		connProperties.put(key, value);
	}

	/**
	 * 获取连接信息
	 */
	public HashMap<String, String> getConnProperties() {
		return connProperties;
	}
	

	/**
	 * @return 当前数据的下载类型(clientupdate, video, flow)
	 */
	public String getType() {
		return type;
	}
	/**
	 * 设置下载类型
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	
	
	public String toString(){
		// Logging only; the curlen entry prints preLength.
		StringBuilder buf = new StringBuilder();
		buf.append(TAG+"[");
		buf.append("name:"+fileName+"| ");
		buf.append("size:"+size+"| ");
		buf.append("isfinished:"+isFinished+"| ");
		buf.append("curlen:"+preLength+"| ");
		buf.append("uuid:"+uuid+"| ");
		buf.append("fileDirectory:"+fileDirectory+"| ");
		buf.append("url:"+resourceUrl );
		buf.append("]");
		return buf.toString();
		
	}

}
