// Test support for the stand-in servers (no stand-in itself): see the class comment below.
package smc.ng.stub;

import android.os.Looper;

import java.util.List;
import java.util.Map;

import com.ng.custom.util.network.QLHttpUtil;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support for the stand-in servers (stands in for nothing itself): starts the HTTP stand-in
 * ({@link StubHttpServer}, 127.0.0.1:8080) and the FTP stand-in ({@link StubFtpServer}, 127.0.0.1:21) once per
 * JVM, lets the app's queued replies arrive ({@link #settle()}) and gives tests the servers' state.
 */
public final class StubServers {
	/** Name of the thread that holds the running servers, JVM-wide (each Robolectric sandbox loads this class anew). */
	private static final String RUNNING = "smc.ng.stub.running";
	private static StubHttpServer http;
	private static StubFtpServer ftp;
	/** This sandbox's holder thread: once another sandbox has stopped it, start() takes the servers back. */
	private static Thread holder;

	private StubServers() {
	}

	/** Starts both servers once per JVM (a later sandbox that loads this class again takes them over, and back). */
	public static synchronized void start() {
		if (http != null && holder.isAlive()) return;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (RUNNING.equals(t.getName())) {
				t.interrupt(); // an earlier sandbox's servers: stop them
				try {
					t.join(10000);
				} catch (InterruptedException ignored) {
				}
			}
		}
		ftp = new StubFtpServer();
		http = new StubHttpServer(ftp);
		// the HTTP port is the lock: another test JVM on this machine holding it is waited for (up to 10 minutes)
		long end = System.currentTimeMillis() + 600000;
		while (true) {
			try {
				http.start();
				break;
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) throw new IllegalStateException("port " + StubHttpServer.port + " stays taken", e);
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw new IllegalStateException(ie);
				}
			} catch (Exception e) {
				throw new IllegalStateException("stand-in HTTP server did not start", e);
			}
		}
		ftp.start();
		holder = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				http.stop();
				ftp.stop();
			}
		}, RUNNING);
		holder.setDaemon(true);
		holder.start();
	}

	/** Back to the seed data: users, comments, favourites, posts, uploads, tips... */
	public static synchronized void reset() {
		start();
		ftp.reset();
		http.reset();
	}

	/**
	 * Runs the main looper until nothing is in flight: no request open on the server, none pending in the app
	 * (QLHttpUtil's count), no message due on the main looper; bounded to 10 s.
	 */
	public static void settle() {
		settle(10000);
	}

	public static void settle(long maxMillis) {
		ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + maxMillis;
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			main.idle();
			boolean idle = (http == null || http.inFlight() == 0) && appPending() == 0 && main.isIdle();
			quiet = idle ? quiet + 1 : 0;
			if (quiet >= 3) return;
			try {
				Thread.sleep(idle ? 15 : 25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		System.err.println("StubServers.settle: still busy after " + maxMillis + " ms: " + (http == null ? 0 : http.inFlight())
				+ " at the server, " + appPending() + " pending in the app, main looper idle " + main.isIdle());
	}

	/** The app's count of requests not yet answered on the main thread. */
	private static int appPending() {
		return QLHttpUtil.pendingCount();
	}

	public static StubHttpServer http() {
		start();
		return http;
	}

	public static StubFtpServer ftp() {
		start();
		return ftp;
	}

	/** Rows of a table of the HTTP stand-in's state: users, comments, favorites, reserves, follows, contents... */
	public static List<Map<String, Object>> table(String name) {
		return http().table(name);
	}

	/** The user with this account (phone), or null. */
	public static Map<String, Object> user(String account) {
		return http().findUser(account);
	}

	/** Sets the tip balance (yuan) of a user id on the tip stand-in, which otherwise answers 0 (unpaid). */
	public static void setTipBalance(int userId, double yuan) {
		http().setTipBalance(userId, yuan);
	}

	/** Bytes uploaded to FTP at this path ("/logo/20261210/x.jpg"), or null. */
	public static byte[] uploaded(String path) {
		return ftp().read(path);
	}

	/** Every file path on the FTP stand-in. */
	public static List<String> uploadedFiles() {
		return ftp().files();
	}
}
