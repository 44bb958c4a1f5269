/*
 * Copies the Theme folder from the app's assets into the recorder's video cache directory on a
 * background thread, then stops the service. copyAssets walks the asset tree recursively. It
 * creates directories and copies each file that does not exist yet, so repeated starts only fill
 * in what is missing.
 */
package smc.ng.activity.camera.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.yixia.camera.VCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拷贝拍摄SDK所需的资源(assets中的主题、滤镜等)到拍摄缓存目录, 拷贝完成后自行停止
 */
public class AssertService extends Service {

	/** assets中拍摄资源所在目录 */
	public static final String ASSETS_THEME = "Theme";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The copy runs on its own thread because onStartCommand runs on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String cachePath = VCamera.getVideoCachePath();
				if (!TextUtils.isEmpty(cachePath)) {
					try {
						copyAssets(getAssets(), ASSETS_THEME, new File(cachePath, ASSETS_THEME));
					} catch (IOException e) {
						Log.i("信息", "拷贝拍摄资源失败 " + Log.getStackTraceString(e));
					}
				}
				// Stops only for this start; if a newer start arrived in the meantime,
				// stopSelf(startId) leaves the service running.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 把assets中的目录(或文件)拷贝到目标位置, 已存在的文件不再拷贝
	 */
	private void copyAssets(AssetManager assets, String path, File target) throws IOException {
		String[] names = assets.list(path);
		// A non-empty listing means path is a folder; a file lists as empty.
		if (names != null && names.length > 0) {
			// 目录
			if (!target.exists()) target.mkdirs();
			for (String name : names) {
				copyAssets(assets, path + "/" + name, new File(target, name));
			}
			return;
		}

		// Existing files are never overwritten.
		if (target.exists()) return;
		InputStream in;
		try {
			in = assets.open(path);
		} catch (IOException e) {
			// 既不是目录也不是文件: 没有这项资源
			return;
		}
		try {
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
