/*
 * Confirmation screen shown after a withdrawal request. It displays the amount passed in the "rmb"
 * intent extra and closes when either the complete button or the back image is tapped. Text sizes
 * come from shared constants in Public: the headline, arrival text and amount use the 56pt size,
 * and the tip uses 26pt.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class AlreadyWithdrawals extends Activity implements OnClickListener {
	private ImageView alread_black_iv;
	private TextView arrival_tv;
	private Button complete_btn;
	private TextView symbolRmb_tv;
	private TextView submit_tv;
	private TextView symbolRmbtip_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alreadywithdrawals);
		initUI();
	}

	private void initUI() {

		alread_black_iv = (ImageView) findViewById(R.id.alread_black_iv);
		
		submit_tv = (TextView) findViewById(R.id.Submit_tv);
		submit_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_56pt);
		
		arrival_tv = (TextView) findViewById(R.id.Arrival_tv);
		arrival_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_56pt);
		
		symbolRmb_tv = (TextView) findViewById(R.id.SymbolRmb_tv);
		symbolRmb_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_56pt);
		
		symbolRmbtip_tv = (TextView) findViewById(R.id.SymbolRmbtip_tv);
		symbolRmbtip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_26pt);
		// If the "rmb" extra is missing, getStringExtra returns null, and the amount field then
		// shows empty text.
		String str = getIntent().getStringExtra("rmb");
		symbolRmb_tv.setText(str);
		complete_btn = (Button) findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
		alread_black_iv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Both clickable views only finish this activity, which returns to whatever screen started
		// it.
		switch (v.getId()) {
		case R.id.complete_btn:
			finish();
			break;
		case R.id.alread_black_iv:
			finish();
			break;
		}

	}

}
