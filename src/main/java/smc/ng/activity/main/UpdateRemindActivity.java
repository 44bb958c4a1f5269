/*
 * Shows an update prompt built from the launching intent's "updateUrl", "forceUpdate" and
 * "message" extras. If external storage is mounted, the update button reuses a completed download
 * of the URL to install the package. Otherwise it discards any incomplete record, starts the
 * client-update download service unless that URL is already downloading, and opens the progress
 * screen. The negative button quits the whole app when the update is forced, and both buttons
 * close the prompt with a fade-out.
 */
package smc.ng.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.MD5;
import com.ng.custom.util.QLFileUtil;

import java.io.File;

import smc.ng.AndroidFactory;
import smc.ng.activity.my.update.ClientUpdateActivity;
import smc.ng.data.Public;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.fristvideo.R;

/**
 * 
 * 更新提示页面
 * 
 */
public class UpdateRemindActivity extends Activity {

	private String updateUrl;
	private boolean forceUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_remind);
		// Dims whatever is behind this window to 30%, so the activity appears over the previous
		// screen like a dialog.
		getWindow().getAttributes().dimAmount = 0.3f;
		updateUrl = getIntent().getStringExtra("updateUrl");
		forceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
		String message = getIntent().getStringExtra("message");
		
		// 标题
		TextView title = (TextView) findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("更新提示");
		title.setPadding(0, 5, 0, 5);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
		// Title width is 80% of the screen width, for example 864 px on a 1080 px wide screen;
		// this width sizes the prompt.
		params.width = (int) (Public.getScreenWidthPixels(this) * 0.8);

		// 内容
		TextView mesageTV = (TextView) findViewById(R.id.message);
		mesageTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		// A missing or empty message falls back to a default text saying a newer version exists.
		if(TextUtils.isEmpty(message)) message = "已有更高版本，建议更新。";
		mesageTV.setText(message);

		// 更新
		TextView btnPositive = (TextView) findViewById(R.id.btn_positive);
		btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnPositive.setPadding(0, 10, 0, 10);
		btnPositive.setOnClickListener(onClickListener);
		btnPositive.setText("更新");
		// 退出/取消
		TextView btnNegative = (TextView) findViewById(R.id.btn_negative);
		btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnNegative.setPadding(0, 10, 0, 10);
		// A forced update offers only "exit" here, because that choice also kills the app.
		btnNegative.setText(forceUpdate ? "退出" : "取消");
		btnNegative.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				// Without mounted external storage nothing is downloaded, and the early return
				// skips finish(), so the prompt stays open.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 检测是否下载完成
					Downloader downloader = DownloadHelper.getInstance().isFinished(updateUrl);
					if (downloader != null) {
						File apkFile = new File(downloader.getFileDirectory(), downloader.getFileName());
						// 确实已经下载完成
						if (downloader.isFinished() && apkFile.length() >= downloader.getSize()) {
							// 安装软件
							Public.installApk(UpdateRemindActivity.this, apkFile.getAbsolutePath());
							return;
						} else {
							DownloadHelper.getInstance().delete(downloader);
						}
					}

					// 开始下载
					String name = getResources().getString(com.yixia.camera.R.string.app_name) + "更新下载";
					// 如果没有正在下载
					if (!DownloadHelper.getInstance().isDownloading(updateUrl)) {// 下载apk
						String ext = QLFileUtil.getUrlDownExtension(updateUrl);// 获取下载路径后缀
						if(TextUtils.isEmpty(ext)) ext = "apk";
						// 以下载链接的md5作为文件名,防止不同更新apk相同名称
						String saveName = MD5.encode(updateUrl.getBytes()) + "." + ext;
						File file = new File(Environment.getExternalStorageDirectory(), "android/data/" + AndroidFactory.getApplicationContext().getPackageName());
						if (!file.exists()) file.mkdirs();
						// Only the package folder is created here; the task saves into its
						// cache/download subfolder.
						File dir = new File(file.getAbsolutePath(), "/cache/download");
						String savePath = dir.getAbsolutePath();
						Downloader task = new Downloader(updateUrl, null, name, savePath, saveName);
						task.setType("clientupdate");
						// 启动下载进度服务 
		        		Intent intent = new Intent();
		        		intent.setPackage(getPackageName());
		        		// The service is addressed by action but limited to this package, and
		        		// receives the task as the "data" extra.
		        		intent.setAction("smc.ng.downloader.clientupdate");
		        		intent.putExtra("data", task);
		        		startService(intent);
					}
					// 打开进度查看界面
					Intent intent = new Intent(UpdateRemindActivity.this, ClientUpdateActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("url", updateUrl);
					startActivity(intent);
				} else {
					return;
				}
				break;
			case R.id.btn_negative:
				if (forceUpdate) {
					Public.killAPP(UpdateRemindActivity.this);
				}
				break;
			}
			// Reached after the update path starts or tracks a download, or after the negative
			// button; the prompt closes with no enter animation and the alpha_out exit animation.
			finish();
			overridePendingTransition(0, R.anim.alpha_out);

		}
	};
}
