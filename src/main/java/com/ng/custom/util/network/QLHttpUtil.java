/*
 * Builds and runs HttpURLConnection requests. Callers set the url, parameters and cache flags,
 * then startConnection captures the url and encoded parameters on the calling thread, runs connect
 * on a fixed pool of five daemon threads, and posts the wrapped result to the main looper. The
 * static execute method is shared with the image loaders. Each call is tracked in PENDING as a
 * Delivery whose state moves from CONNECTING to POSTED to DELIVERING, and pendingCount reports how
 * many deliveries have not yet run their main-thread step.
 */
package com.ng.custom.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ng.custom.util.debug.QLLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP 请求基类
 * <p>
 * 请求在线程池中执行，结果在主线程回调一次；请求失败时应答内容为 null。可在任意线程发起。
 */
public abstract class QLHttpUtil {

	private static final String TAG = "QLHttpUtil";

	private static final String CHARSET = "UTF-8";

	/**
	 * The threads are daemons named QLHttpUtil-1, QLHttpUtil-2 and so on; newThread is
	 * synchronized because the counter is shared.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5, new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "QLHttpUtil-" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 尚未回调的请求
	 */
	private static final Set<Delivery> PENDING = new HashSet<Delivery>();

	protected Context context;
	private final boolean post;
	private String url;
	private Map<String, Object> entity;
	private String entityString;
	private String name;
	private boolean useCache = true;
	private boolean notifyUseCache = true;
	private int connectionTimeOut = 15 * 1000;

	protected QLHttpUtil(Context context, boolean post) {
		this.context = context;
		this.post = post;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 请求参数，值以 String.valueOf 转换
	 */
	public void setEntity(Map<String, Object> entity) {
		this.entity = entity;
		this.entityString = null;
	}

	/**
	 * 已拼好的请求参数，如 "phone=138..."
	 */
	public void setEntity(String entity) {
		this.entityString = entity;
		this.entity = null;
	}

	/**
	 * 请求名称，用于日志
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 是否允许使用缓存的应答
	 */
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * 是否允许服务器及中间代理返回缓存的应答；false 时请求头带 no-cache
	 */
	public void setNotifyUseCache(boolean notifyUseCache) {
		this.notifyUseCache = notifyUseCache;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	/**
	 * 发起请求，结果在主线程回调
	 */
	public void startConnection(final QLHttpResult result) {
		// Reading the url and building params here means later setter calls do not affect a
		// request that has already started.
		final String address = url;
		final String params = buildParams();
		final QLHttpReply[] reply = new QLHttpReply[1];
		execute(new Runnable() {
			@Override
			public void run() {
				// A reply object is created even when connect fails; only its message is null
				// then.
				reply[0] = new QLHttpReply(connect(address, params));
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					result.reply(reply[0]);
				}
			}
		});
	}

	/**
	 * 在请求线程池中执行 background，完成后在主线程执行 main；计入 {@link #pendingCount()}
	 */
	public static void execute(final Runnable background, Runnable main) {
		final Delivery delivery = new Delivery(main);
		synchronized (PENDING) {
			PENDING.add(delivery);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					background.run();
				} finally {
					synchronized (delivery) {
						delivery.handler.post(delivery);
						if (delivery.state == Delivery.CONNECTING) {
							delivery.state = Delivery.POSTED;
						}
					}
				}
			}
		});
	}

	/**
	 * 已发起但尚未在主线程回调的请求数（含图片加载），测试用来等待应答
	 */
	public static int pendingCount() {
		// This method locks PENDING and then each delivery; Delivery.run releases its own lock
		// before taking PENDING, so this is the only place the two locks nest.
		synchronized (PENDING) {
			Iterator<Delivery> it = PENDING.iterator();
			while (it.hasNext()) {
				Delivery delivery = it.next();
				synchronized (delivery) {
					// 已投递但主线程消息队列中已不存在（队列被清空），不会再回调
					if (delivery.state == Delivery.POSTED && !delivery.handler.hasCallbacks(delivery)) {
						it.remove();
					}
				}
			}
			return PENDING.size();
		}
	}

	private String buildParams() {
		// A preset string takes priority over the map and is sent as given, without encoding.
		if (entityString != null) {
			return entityString;
		}
		StringBuilder sb = new StringBuilder();
		if (entity != null) {
			for (Map.Entry<String, Object> e : entity.entrySet()) {
				// Null values are skipped. Keys and values are URL-encoded as UTF-8 in map
				// iteration order, so {a="1 2", b=null} gives a=1+2.
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				try {
					sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), CHARSET));
				} catch (UnsupportedEncodingException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 执行请求
	 *
	 * @return 应答内容，失败时为 null
	 */
	private String connect(String address, String params) {
		HttpURLConnection conn = null;
		try {
			// GET adds the parameters with ? or &, depending on whether the URL already has a
			// query; list?x=1 plus p=2 becomes list?x=1&p=2.
			if (!post && params.length() > 0) {
				address += (address.indexOf('?') < 0 ? "?" : "&") + params;
			}
			QLLog.i(TAG, name + (post ? " POST " : " GET ") + address);
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(connectionTimeOut);
			conn.setReadTimeout(connectionTimeOut);
			conn.setUseCaches(useCache);
			if (!notifyUseCache) {
				conn.setRequestProperty("Cache-Control", "no-cache");
				conn.setRequestProperty("Pragma", "no-cache");
			}
			if (post) {
				byte[] body = params.getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				// Fixed-length mode declares the exact byte count of the UTF-8 body, so it is set
				// before the output stream is opened.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any 2xx status counts as success; the body is then read fully and decoded as UTF-8
			// whatever charset the response declares.
			if (code < 200 || code >= 300) {
				QLLog.e(TAG, name + " HTTP " + code + " " + address);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), CHARSET);
		} catch (Exception e) {
			QLLog.e(TAG, name + " " + address + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 主线程回调
	 */
	private static class Delivery implements Runnable {
		/**
		 * With these states, pendingCount drops only entries that were posted but are no longer
		 * queued; a DELIVERING entry leaves PENDING in the finally block of run, even if main
		 * throws.
		 */
		static final int CONNECTING = 0;
		static final int POSTED = 1;
		static final int DELIVERING = 2;

		final Runnable main;
		/**
		 * The handler is bound to the main looper whatever thread creates the delivery.
		 */
		final Handler handler = new Handler(Looper.getMainLooper());
		int state = CONNECTING;

		Delivery(Runnable main) {
			this.main = main;
		}

		@Override
		public void run() {
			synchronized (this) {
				state = DELIVERING;
			}
			try {
				main.run();
			} finally {
				synchronized (PENDING) {
					PENDING.remove(this);
				}
			}
		}
	}
}
