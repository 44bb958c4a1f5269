package smc.ng.activity.my.help;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		int width = Public.getScreenWidthPixels(this);
		int padding = width/36;
		
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = width/10;
		
		View btnBack = top.findViewById(R.id.btn_back);
		btnBack.getLayoutParams().width = top.getLayoutParams().height;
		btnBack.setPadding(padding, padding, padding, padding);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		title.setText("帮助");
		
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl("http://203.0.113.10:8080/page/index.jsp");
		
	}
}
