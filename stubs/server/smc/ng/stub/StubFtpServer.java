// Stand-in (test side) for the app's FTP upload server: see the class comment below.
package smc.ng.stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystemEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * Stands in for the app's upload server (Public.loginFTP: upload.example:21): MockFtpServer's FakeFtpServer on
 * 127.0.0.1:21 (and on :2121, the upload queue's port) with the accounts the code logs in with and the folders
 * the uploads write into (/s media, /logo covers, avatars and post pictures). StubHttpServer serves what is
 * stored here.
 */
public class StubFtpServer {
	/** The accounts in the code (the source holds placeholders for the redacted ones). */
	static final String[][] ACCOUNTS = { { "<FTP_USER>", "<FTP_PASSWORD>" }, { "<FTP_USERNAME>", "<FTP_PASSWORD>" } };
	static final String[] FOLDERS = { "/s", "/logo" };
	static int port = Integer.getInteger("stub.ftp.port", 21);
	/** The upload queue (smc.ng.data.upload.core.Uploads) reaches the same server on port 2121. */
	static int queuePort = Integer.getInteger("stub.ftp.queuePort", 2121);

	private final FakeFtpServer server = new FakeFtpServer() {
		{
			serverSocketFactory = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
		}
	};
	private final FakeFtpServer queue = new FakeFtpServer() {
		{
			serverSocketFactory = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
		}
	};
	private UnixFakeFileSystem fs;

	public StubFtpServer() {
		server.setServerControlPort(port);
		queue.setServerControlPort(queuePort);
		for (String[] a : ACCOUNTS) server.addUserAccount(new UserAccount(a[0], a[1], "/"));
		for (String[] a : ACCOUNTS) queue.addUserAccount(new UserAccount(a[0], a[1], "/"));
		reset();
	}

	public void reset() {
		fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/"));
		for (String f : FOLDERS) fs.add(new DirectoryEntry(f));
		server.setFileSystem(fs);
		queue.setFileSystem(fs);
	}

	public void start() {
		server.start();
		if (!server.isStarted()) throw new IllegalStateException("FTP stand-in did not start on port " + port);
		queue.start();
		if (!queue.isStarted()) throw new IllegalStateException("FTP stand-in did not start on port " + queuePort);
	}

	public void stop() {
		server.stop();
		queue.stop();
	}

	/** The bytes of an uploaded file ("/logo/x/y.jpg" or "logo/x/y.jpg"), or null. */
	public byte[] read(String path) {
		if (!path.startsWith("/")) path = "/" + path;
		FileSystemEntry e = fs.getEntry(path);
		if (!(e instanceof FileEntry)) return null;
		try (InputStream in = ((FileEntry) e).createInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
			return out.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}

	/** Puts a file there as if uploaded (for a test's given state). */
	public void put(String path, byte[] data) {
		FileEntry f = new FileEntry(path.startsWith("/") ? path : "/" + path);
		f.setContents(data);
		fs.setCreateParentDirectoriesAutomatically(true);
		fs.add(f);
		fs.setCreateParentDirectoriesAutomatically(false);
	}

	/** Paths of every stored file. */
	public List<String> files() {
		List<String> out = new ArrayList<>();
		collect("/", out);
		return out;
	}

	private void collect(String dir, List<String> out) {
		for (Object o : fs.listFiles(dir)) {
			FileSystemEntry e = (FileSystemEntry) o;
			if (e.isDirectory()) collect(e.getPath(), out);
			else out.add(e.getPath());
		}
	}
}
