/*
 * Shows a dimmed progress dialog for one client update download, identified by the url extra.
 * onCreate hands name and url to ClientUpdateService with the start action. onStart binds to the
 * same service and onStop unbinds, so the dialog follows the shared DownloadManager only while
 * visible. Manager callbacks become handler messages that refresh the progress bar and status
 * text, or close the dialog once url appears in the completed list. The single intent field
 * carries the service class and the extras, and it is reused with a changed action for the start,
 * bind, stop and background requests.
 */
package smc.ng.activity.my.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import smc.ng.data.Public;
import smc.ng.data.downloader.core.DownloadManager;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.core.UpdateListener;
import smc.ng.fristvideo.R;

public class ClientUpdateActivity extends Activity {
	protected DownloadManager downloadMgr = null;
	/**
	 * Replaced by the manager's own lists when the service connects. Until then they are empty, so
	 * the handler and the cancel button find nothing.
	 */
	private ArrayList<Downloader> downloadingTaskes = new ArrayList<Downloader>();
	private ArrayList<Downloader> completedTaskes = new ArrayList<Downloader>();
	private TextView text1, text2;
	private ProgressBar pb;
	private String url;
	/**
	 * After onCreate this holds the service class plus the name and url extras, and each later
	 * service call only changes its action.
	 */
	private Intent intent = new Intent();
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// Pauses each task in the downloading list. The stop action then makes the service
				// clear its notify flag and cancel its notifications.
				for (Downloader r : downloadingTaskes) {
					downloadMgr.pauseResouseDownload(r);
				}
				intent.setAction(ClientUpdateService.ACTION_STOP);
				startService(intent);
				break;
			case R.id.btn_multithreading:
				// The background action keeps the service posting progress notifications after
				// this dialog closes.
				intent.setAction(ClientUpdateService.ACTION_BACKSTAGE);
				startService(intent);
				break;
			}
			// Reached for both buttons, so either one closes the dialog with a fade.
			finish();
			overridePendingTransition(0, R.anim.alpha_out);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without mounted external storage the dialog closes at once and the service is not
		// started from here.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "没有SD卡，请插入SD后再进行操作", Toast.LENGTH_SHORT)
					.show();
			ClientUpdateActivity.this.finish();
		} else {
			final String name = getIntent().getStringExtra("name");
			url = getIntent().getStringExtra("url");
			intent.putExtra("name", name);
			intent.putExtra("url", url);
			intent.setAction(ClientUpdateService.ACTION_START);
			intent.setClass(this, ClientUpdateService.class);
			startService(intent);

			setContentView(R.layout.activity_client_update);
			getWindow().getAttributes().dimAmount = 0.3f;

			pb = (ProgressBar) findViewById(R.id.progressBar);

			text1 = (TextView) findViewById(R.id.text1);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			text2 = (TextView) findViewById(R.id.text2);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);

			final TextView title = (TextView) findViewById(R.id.title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			title.setText(name);
			title.setPadding(0, 5, 0, 5);

			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) title
					.getLayoutParams();
			// The title takes 80% of the screen width, e.g. 864 px on a 1080 px screen.
			lParams.width = (int) (Public.getScreenWidthPixels(this) * 0.8);

			final TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
			btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			btnCancel.setText("取消");
			btnCancel.setOnClickListener(onClickListener);
			btnCancel.setPadding(0, 10, 0, 10);

			final TextView btnMultithreading = (TextView) findViewById(R.id.btn_multithreading);
			btnMultithreading
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
			btnMultithreading.setText("后台下载");
			btnMultithreading.setOnClickListener(onClickListener);
			btnMultithreading.setPadding(0, 10, 0, 10);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		intent.setAction(ClientUpdateService.ACTION_BIND);
		// The bind intent still carries name and url, which the service's onBind copies before
		// turning notifying on.
		bindService(intent, serviceConn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The listener is removed before unbinding so callbacks stop while the dialog is hidden.
		// downloadMgr stays null if the connection never arrived.
		if (downloadMgr != null)
			downloadMgr.removeListener(fdListener);
		unbindService(serviceConn);
	}

	private final ServiceConnection serviceConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadMgr = ((ClientUpdateService.DownloadBinder) service)
					.getDownloadManager4Update();
			downloadMgr.addListener(fdListener);
			// From here on the handler and the cancel button read the manager's lists.
			downloadingTaskes = downloadMgr.getResourceList();
			completedTaskes = downloadMgr.getCompletedList();
			boolean b = false;
			// Resumes every downloading task for the same url, and b records that at least one was
			// found.
			for (Downloader r : downloadingTaskes) {
				if (r.getResourceUrl().equals(url)) {
					downloadMgr.resumeResourceDownload(r);
					b = true;
				}
			}
			// not downloading: if already downloaded, install it
			if (!b) {
				for (Downloader r : completedTaskes) {
					if (r.getResourceUrl().equals(url)) {
						// A task found only in the completed list is installed from its directory
						// and file name, and the dialog closes without showing progress.
						Public.installApk(
								ClientUpdateActivity.this,
								new File(r.getFileDirectory(), r.getFileName())
										.getAbsolutePath());
						finish();
						break;
					}
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is not read; each message rescans the current list for url.
			switch (msg.what) {
			case 0:
				for (Downloader r : downloadingTaskes) {
					if (r.getResourceUrl().equals(url)) {
						// Progress is the truncated percentage received: curLength 512 of size
						// 2048 gives 0.25, so 25 and "25%".
						final double temp = Integer.valueOf(r.getCurLength())
								.doubleValue() / r.getSize();
						final int progress = (int) (100 * temp);
						pb.setProgress(progress);
						text2.setText(new StringBuilder(String.valueOf(progress))
								.append("%").toString());
						String status = "";
						// State 5 shows the downloader's connection message, 3 the paused label
						// and 0 to 2 the downloading label. Any other state blanks the text.
						switch (r.getState()) {
						case 5:
							status = r.getConnMessage();
							break;
						case 3:
							status = "暂停";
							break;
						case 0:
						case 1:
						case 2:
							status = "下载中";
							break;
						}
						text1.setText(status);
					}
				}
				break;
			case 1:
				// Only closes the dialog; installing on completion is done by the service's own
				// handler.
				for (Downloader r : completedTaskes) {
					if (r.getResourceUrl().equals(url)) {
						finish();
						overridePendingTransition(0, R.anim.alpha_out);
					}
				}
				break;
			}
		}
	};

	/**
	 * Callbacks only post messages to the handler, which is created with the activity on the main
	 * thread, so the views are updated there whatever thread the manager calls from.
	 */
	private final UpdateListener fdListener = new UpdateListener() {

		@Override
		public void notifyUpdate(String resId) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = resId;
			handler.sendMessage(msg);
		}

		@Override
		public void notifyTaskCompleted(String resId) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = resId;
			handler.sendMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch (keyCode) {
		// Back is consumed and ignored, so the dialog is left through its buttons or a finished
		// download.
		case KeyEvent.KEYCODE_BACK:
			bRet = true;
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}
}
