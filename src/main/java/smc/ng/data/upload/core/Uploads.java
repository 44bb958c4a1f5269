/*
 * Uploads one local file to an FTP server on port 2121 on its own worker thread, resuming from
 * however many bytes the server already holds. start() launches the thread, or, if a thread is
 * still alive, flags resume so the ending thread starts again. pause() stops the loop and aborts
 * the transfer. run() logs in, moves to the target directory (creating it if needed) and reads the
 * remote size as the offset, then sends the rest; on completion sendType moves from 1 to 3 and the
 * loop exits. Each state change on the shared UploadInfo is passed to the UploadService through
 * updateDB().
 */
package smc.ng.data.upload.core;

import android.text.TextUtils;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.debug.QLLog;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Uploads implements Runnable {

	private final String tag = Uploads.class.getSimpleName();
	private UploadService context;

	private UploadInfo info;

	private FTPClient ftp;
	private String host;
	private String name;
	private String pwd = "";

	/**
	 * Loop condition for run(); cleared by pause(), reset() and an aborted transfer.
	 */
	private boolean start = false;
	private boolean run = false;
	/**
	 * When true, the next upload ignores the remote size and starts at byte 0, then flips back to
	 * false.
	 */
	private boolean restart = false;
	private Thread worker;
	/**
	 * Set by start() while a worker thread still exists; the worker's finally block consumes it
	 * and calls start() again, so a start during wind-down is not lost.
	 */
	private boolean resume = false;
	
	/**
	 * 16 KiB (16384 bytes) socket buffer applied in doHostLogin().
	 */
	private int  readBuffer = 1024 * 16;
	
	private boolean hostLogin = false;
	
	public Uploads(UploadService context, UploadInfo info, String host, String name, String pwd) {
		this.context = context;
		this.info = info;
		this.host = host;
		this.name = name;
		this.pwd = pwd;
		// Status 10 (transfer started) and 40 (set by start()) resume at once; 20 (paused) waits
		// for a call to start().
		if (info.status==10||info.status==40) {
			start();
		}
	}

	public boolean isStart() {
		return start;
	}

	public boolean isRun() {
		return run;
	}
	
	
	public synchronized void start() {
		start = true;
		info.status = 40;
		// Synchronized with run()'s finally block, so checking worker here cannot interleave with
		// the worker clearing itself.
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		} else {
			resume = true;
		}
		updateDB();
	}

	public void pause() {
		synchronized (this) {
			// Cleared under the lock so a pending relaunch is cancelled before the worker exits.
			resume = false;
		}
		start = false;
		run = false;
		info.status = 20;
		
		if (hostLogin||ftp != null) {
			try {
				// Passing false closes the data connection without sending ABOR; the blocked
				// upload() call then returns or throws, and the loop stops because start is false.
				ftp.abortCurrentDataTransfer(false);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			}
		}
		
		updateDB();
	}

	public void updateDB() {
		context.updateList(info);
	}

	@Override
	public void run() {
		
		log("==============RUN==============");
		
		try {
			// Each pass handles one stage: sendType 1 uploads, and completion switches it to 3,
			// whose branch ends the loop.
			while (start) {
				if (info.sendType==1) {
					info.setMsg("视频上传");
					
					UploadFileMsg ufm = info.getUploadFileMsg();
					ufm.log();

					run = true;
					
					if (ftp != null) {
						log("ftp.isConnected()="+ftp.isConnected());
					}
					
					if (ftp == null || !ftp.isConnected()) {
						log("准备连接服务器。。。。。。。。");
						if (!doHostLogin()) {// 连接主机
							// Returning still runs the finally block, which resets the status to
							// 20.
							return;
						}
					}
					
					String pwd = doPWD();
					
					// doPWD() returns the server's 257 message, so a containment test decides
					// whether the target directory is already current; an empty reply forces
					// cwdAndMkd().
					if (pwd.indexOf(ufm.uploadDirectoyPath) == -1) {
						cwdAndMkd(ufm.uploadDirectoyPath);
					}

					// 获取文件大小
					info.progress = doSIZE(ufm.fileName);
					
					log("服务器上文件大小="+QLFileUtil.showFileSize(info.progress)+" --> "+info.progress);

					// Rechecked because pause() may have run during the server round trips above.
					if (start) {

						File file = new File(ufm.localFilePath);
						if (!file.exists()) {
							log("上传文件不存在 --- " + ufm.localFilePath);
							return;
						}
						// 本地文件大小
						info.sumProgree = file.length();
						
						log("上传文件   size="+QLFileUtil.showFileSize(info.sumProgree)+"  ---------  "+info.sumProgree);
						
						log("restart ： " + restart);
						
						// With restart set, a remote size of, say, 3000000 is discarded and the
						// whole file is sent from 0.
						if (restart) {
							info.progress = 0;
							restart = !restart;
						}
						
						log("上传开始位置  "+QLFileUtil.showFileSize(info.progress)+" --> "+info.progress);
						
						updateDB();
						
						// The same offset is used both to skip into the local stream and as the
						// server's restart position, so both sides line up: with 3000000 of
						// 5000000 bytes stored, only the last 2000000 are sent.
						ftp.upload(ufm.fileName, new FileInputStream(file), info.progress, info.progress, new FTPDataTransferListener() {
									long startT = System.currentTimeMillis();
									@Override
									public synchronized void transferred(int length) {
										
										info.progress += length;
										
										long endT = System.currentTimeMillis();
										long l = endT - startT;
										log("time -- " + l+"     "+info.getTitle());
										// Throttles service updates to about one per 500 ms, while
										// progress still counts every chunk.
										if (l >= 500) {
											startT = endT;
											log("refresh --------------      "+info.getTitle());
											log("已上传:" + QLFileUtil.showFileSize(info.progress) + " --> "
													+ QLFileUtil.showFileSize(length));
											updateDB();
										}
									}

									@Override
									public synchronized void started() {
										log("started.................");
										info.status = 10;
										updateDB();
									}

									@Override
									public synchronized void failed() {
										log("failed.................");
										aborted();
									}

									@Override
									public synchronized void completed() {
										log("completed.................");
										// Switching to stage 3 makes the next loop pass take the
										// send-data branch and break.
										info.sendType = 3;
										updateDB();
									}

									@Override
									public synchronized void aborted() {
										log("aborted.................");
										info.status = 20;
										reset();
										updateDB();
									}
								});
						
					}
				}else if (info.sendType==3) {
					log("SEND_JSON_DATA   ----------> ");
					info.setMsg("发送数据");
					updateDB();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including completion, so the status always ends at 20 and the
			// connection is closed.
			doException();
			updateDB();
			// Clearing worker and checking resume under the same lock as start() ensures a start()
			// that arrived during shutdown launches a new thread.
			synchronized (this) {
				worker = null;
				if (resume) {
					resume = false;
					start();
				}
			}
		}
	}
	/** 重置状态 */
	public void reset(){
		info.status = 20;
		this.start = false;
		run = false;
	}
	/**异常处理*/
	private void doException(){
		doQUIT();
		reset();
	}
	
	/**
	 * 登录主机
	 * @throws IllegalStateException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws FTPIllegalReplyException
	 * @throws FTPException
	 */
	public boolean doHostLogin() throws IllegalStateException, UnsupportedEncodingException, 
						IOException, FTPIllegalReplyException, FTPException {
		// Up to three attempts, but only when connect and login return without a connected client;
		// any exception leaves the loop and reaches run()'s catch.
		for (int i = 0; i < 3; i++) {

			if (ftp == null) {
				ftp = new FTPClient();
			}
			
			ftp.connect(host, 2121);
			ftp.login(name, pwd);
			ftp.setCharset("utf-8");
			
			/**
			 *定义带宽  setSEND_AND_RECEIVE_BUFFER_SIZE
			 */
			ftp.setType(FTPClient.TYPE_BINARY);
			// Binary mode is also sent as a raw command, in addition to setType.
			ftp.sendCustomCommand("TYPE I");
			ftp.setSEND_AND_RECEIVE_BUFFER_SIZE(readBuffer);
			hostLogin = ftp.isConnected();
			log("isConnected --> "+hostLogin);
			
			if (hostLogin) {
				break;
			}
		}
		if (hostLogin) {
			log("已连接上服务器。。。。。。。");
		}else {
			log("连接服务器失败。。。。。。。");
		}
		return hostLogin;
	}
	/**
	 * 建立目录，切换到建立的目录
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws FTPIllegalReplyException
	 */
	public boolean cwdAndMkd(String ftpParentFilePath)
			throws IllegalStateException, IOException, FTPIllegalReplyException {

		log("切换目录中......to:" + ftpParentFilePath);

		// Walks the path one segment at a time from the root: for "video/a" it visits /video then
		// /video/a, trying CWD up to five times per level and sending MKD after each failure.
		String[] array = ftpParentFilePath.split("/");
		String path = "";
		doCWD("/");// 根目录下
		for (int i = 0; i < array.length; i++) {
			path += "/" + array[i];
			for (int j = 0; j < 5; j++) {
				if (doCWD(path)) {
					break;
				} else {
					doMKD(path);
				}
			}
		}
		// Success means the server's current directory now contains the requested path.
		return doPWD().indexOf(ftpParentFilePath) != -1;
	}
	
	/**
	 * 切换目录
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws FTPIllegalReplyException
	 */
	public boolean doCWD(String directoryName) throws IllegalStateException, IOException, FTPIllegalReplyException {
		FTPReply fr = ftp.sendCustomCommand("CWD " + directoryName);
		log("cwd " + directoryName + " --- " + fr.toString());
		// 250 is the reply for a completed CWD.
		return fr!=null&&fr.getCode() == 250;
	}
	
	/**
	 * 获取当前绝对地址
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws FTPIllegalReplyException
	 */
	public String doPWD() throws IllegalStateException, IOException, FTPIllegalReplyException{
		FTPReply fr = ftp.sendCustomCommand("PWD");
		log("pwd --- " + fr.toString());
		// 257 carries the current directory in its first message line; any other reply yields an
		// empty string.
		if (fr!=null&&fr.getCode()==257) {
			if (fr.getMessages().length>0) {
				return fr.getMessages()[0];
			}
		}
		return "";
	}
	
	/**
	 * 建立目录
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws FTPIllegalReplyException
	 */
	public boolean doMKD(String directoryName) throws IllegalStateException, IOException, FTPIllegalReplyException {
		FTPReply fr = ftp.sendCustomCommand("MKD " + directoryName);
		log("mkd " + directoryName + " --- " + fr.toString());
		// 257 is the created-directory reply.
		return fr!=null&&fr.getCode() == 257;
	}

	/**
	 * 获取服务器文件大小
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws FTPIllegalReplyException
	 */
	public long doSIZE(String lonfile)throws IllegalStateException, IOException, FTPIllegalReplyException{
		long size = 0;
		FTPReply fr = ftp.sendCustomCommand("SIZE " + lonfile);
		// Only a 213 reply counts; the last digits-only message line is parsed, otherwise the size
		// stays 0 and the upload starts from the beginning.
		if (fr!=null&&fr.getCode()==213) {
			if (fr.getMessages().length>0) {
				String[] message = fr.getMessages();
				for (int i = 0; i < message.length; i++) {
					if (TextUtils.isDigitsOnly(message[i])) {
						size = Long.parseLong(message[i]);
					}
				}
			}
		}
		return size;
	}
	
	/** 关闭FTP连接 */
	public void doQUIT() {
		if (ftp != null&&hostLogin) {
			try {
				// false closes the socket without sending QUIT; errors are ignored since the
				// connection is being dropped.
				ftp.disconnect(false);
			} catch (IllegalStateException | IOException
					| FTPIllegalReplyException | FTPException e) {
			}
			// The branch is only entered with hostLogin true, so this sets it to false, forcing a
			// new login on the next run.
			hostLogin = !hostLogin?true:false;
		}
	}
	public void log(String message) {
		QLLog.v(tag, message);
	}
}
