/*
 * Shows web pages inside the app under a title bar that has back, refresh and close buttons and a
 * progress bar. onCreate sizes the bar from the screen width, loads a fixed starting page and
 * installs two clients. The view client keeps link navigation inside this WebView. The chrome
 * client copies each page title into the bar and drives the progress bar. The back button and the
 * hardware back key both step back through page history first, and leave the activity only when
 * there is no history.
 */
package smc.ng.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

/**
 * 内置浏览器
 */
public class BrowserActivity extends Activity {

	/**
	 * The click listener, the key handler and both clients use this view, and it is assigned only
	 * in onCreate.
	 */
	private WebView webView;
	private TextView titleView;
	private ProgressBar progressBar;
	
	/**
	 * One listener serves all three bar buttons and picks the action by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				if (webView.canGoBack()) 
					webView.goBack();
				else
					finish();
				break;
			case R.id.btn_refresh:
				webView.reload();
				break;
			case R.id.btn_close:
				finish();
				break;
			}
		}
	};
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		// The bar height is a tenth of the screen width and each button is a square a 25th wide.
		// For example, a screen 1080 px wide gives a 108 px bar and 43 px buttons, because integer
		// division drops the 0.2.
		int width = Public.getScreenWidthPixels(this);
		View top = findViewById(R.id.top);
		top.setPadding(35, 0, 35, 0);
		top.getLayoutParams().height = (int) ((width) / 10);
		
		View btn = top.findViewById(R.id.btn_back);
		btn.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		rlp.width = (int) ((width) / 25);
		rlp.height = rlp.width;
		
		btn = top.findViewById(R.id.btn_refresh);
		btn.setOnClickListener(onClickListener);
		rlp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		rlp.width = (int) ((width) / 25);
		rlp.height = rlp.width;
		rlp.rightMargin = 35;
		
		btn = top.findViewById(R.id.btn_close);
		btn.setOnClickListener(onClickListener);
		rlp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		rlp.width = (int) ((width) / 25);
		rlp.height = rlp.width;
		
		titleView = (TextView) top.findViewById(R.id.title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.web_view);
		
		webView.loadUrl("http://v.youku.com/v_show/id_XNTkyMTM0MzY4.html?from=s1.8-1-1.1&spm=0.0.0.0.y7DaJO");
		
		//允许js方法回调 (4.2 以下的系统可通过反射调用任意方法, 不开放)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(new JSUtils(this), "SmcAndroid");
		
		//允许使用js
		webView.getSettings().setJavaScriptEnabled(true);
		//使用内置缩放机制
		webView.getSettings().setBuiltInZoomControls(true);
		//适应内容大小
		webView.getSettings().setUseWideViewPort(true);
		//适应屏幕显示
		webView.getSettings().setLoadWithOverviewMode(true);
		// Loading the URL here and returning true keeps clicked links in this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden but keeps its layout space; any lower value makes it
				// visible again, so each new load shows fresh progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					if (progressBar.getVisibility() != View.VISIBLE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, the back key goes back and the event counts as consumed; otherwise the
		// default handling applies.
		boolean rs = true;
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack())
			webView.goBack();
		else
			rs = super.onKeyDown(keyCode, event);
		return rs;
	}
}
