/*
 * Records audio in press-and-hold segments through Tape, while showing the live volume and the
 * time left. It also lets the user remove the last segment, play the recording back, and convert
 * it to MP3 before opening MediaSelfEditActivity with the file path. Tape reports progress through
 * OnTapeListener, and each callback only posts a message to handler, so view updates happen in
 * handleMessage. The buttons switch their visibility and icons to match the current mode:
 * recording, playing back, or armed for delete.
 */
package smc.ng.activity.tape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.tape.TapeProgress;
import com.ng.custom.view.tape.VolumeView;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class TapeActivity extends Activity
{

	private Tape tape;
	private TapeProgress tapeProgress;
	private VolumeView volumeView;
	private TextView durationText;
	private ImageView btnDelete, btnTape, btnAudition;
	private View loadding;

	/**
	 * Both limits are in milliseconds: 3000 is 3 seconds, as the publish toast shows with
	 * MIN_DURATION / 1000, and 180000 is 3 minutes.
	 */
	private final int MIN_DURATION = 3000;//最短录音时长
	private final int MAX_DURATION = 180000;//最长录音时长

	/**
	 * Message codes for handler. Only HANDLER_RECORDING and HANDLER_AUDITIONING carry data, with
	 * the volume ratio as a Float in obj.
	 */
	private final int HANDLER_RECORDING = 0;
	private final int HANDLER_RECORD_FULL = 1;
	private final int HANDLER_AUDITIONING = 2;
	private final int HANDLER_AUDITION_OVER = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tape);

		// The listener's methods only return the limits or post to handler. The handler field is
		// initialized when the activity is constructed, so it already exists before onCreate runs.
		tape = new Tape(this, new Tape.OnTapeListener()
		{
			/** 最短录音时长 */
			@Override
			public int getMinDuration()
			{
				return MIN_DURATION;
			}

			/** 最长录音时长 */
			@Override
			public int getMaxDuration()
			{
				return MAX_DURATION;
			}

			/**
			 * 录音达到最大时长
			 */
			@Override
			public void full()
			{
				handler.sendEmptyMessage(HANDLER_RECORD_FULL);
			}

			/**
			 * 录音时，返回音频当前音量
			 */
			@Override
			public void recording(float volumeRatio)
			{
				handler.sendMessage(handler.obtainMessage(HANDLER_RECORDING, volumeRatio));
			}

			/**
			 * 试听时，返回音频当前音量和当前试听时长
			 */
			@Override
			public void auditioning(float volumeRatio, long duration, long endTime)
			{
				// The playback position goes into arg1 and the end time into arg2, both narrowed
				// to int. This is ample for the 180000 ms maximum.
				handler.sendMessage(handler.obtainMessage(HANDLER_AUDITIONING, (int) duration, (int) endTime, volumeRatio));
			}

			/** 试听完毕 */
			@Override
			public void auditionOver()
			{
				handler.sendEmptyMessage(HANDLER_AUDITION_OVER);
			}
		});

		// Sizes follow the screen width. With width 1080, the top bar is 108 high and the back
		// icon is 43, so the vertical padding is (108 - 43) / 2 = 32 and the icon sits centered.
		// The button width adds the 35 px left padding to the icon size.
		final int width = Public.getScreenWidthPixels(this);
		final int bottom_background_height = width / 10;
		View topView = findViewById(R.id.top);
		topView.getLayoutParams().height = bottom_background_height;
		View btnBack = topView.findViewById(R.id.btn_close);
		btnBack.setOnClickListener(onClickListener);
		int padding_a = (bottom_background_height - width / 25) / 2;
		btnBack.setPadding(35, padding_a, 0, padding_a);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
		params.width = width / 25 + 35;

		TextView barTitle = (TextView) topView.findViewById(R.id.title);
		barTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		barTitle.setText("录制音频");
		TextView btnPublish = (TextView) topView.findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(onClickListener);
		btnPublish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		btnPublish.setText("发表");
		((RelativeLayout.LayoutParams) btnPublish.getLayoutParams()).rightMargin = 35;

		volumeView = (VolumeView) findViewById(R.id.audio_volume);
		volumeView.getLayoutParams().height = (int) (width * 0.75);

		durationText = (TextView) findViewById(R.id.duration_text);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.getTextSize2(this, 0.06f));
		// Before anything is recorded, the full maximum shows as the remaining time.
		durationText.setText(QLStringUtils.generateTime(MAX_DURATION));
		((RelativeLayout.LayoutParams) durationText.getLayoutParams()).topMargin = 20;

		tapeProgress = (TapeProgress) findViewById(R.id.tape_progress);
		tapeProgress.setMinDuration(MIN_DURATION);
		tapeProgress.setMaxDuration(MAX_DURATION);
		// The progress bar is handed Tape's PCM file list so it can draw the recorded segments and
		// the min/max marks.
		tapeProgress.setPCMFiles(tape.getPCMFiles());
		((RelativeLayout.LayoutParams) tapeProgress.getLayoutParams()).height = 18;

		final View bottomView = findViewById(R.id.bottom);
		bottomView.getLayoutParams().height = width / 2;

		btnDelete = (ImageView) bottomView.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams delParams = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
		delParams.width = bottom_background_height;
		delParams.height = delParams.width;
		delParams.leftMargin = 40;

		btnTape = (ImageView) bottomView.findViewById(R.id.btn_tape);
		// Recording lasts only while the button is held. ACTION_DOWN starts a segment and
		// ACTION_UP or ACTION_CANCEL ends it.
		btnTape.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Each of these three cases uses the press for its own action and skips
						// recording. A press while delete is armed just disarms it.
						if (tapeProgress.isDelete())
						{
							btnDelete.setImageResource(R.drawable.btn_tape_delete_default);
							tapeProgress.setDelete(false);
							return false;
						} else if (tape.isFull(true))
						{
							Toast.makeText(TapeActivity.this, "已达到录音最大时长", Toast.LENGTH_SHORT).show();
							return false;
						} else if (tape.isAudition())
						{
							tape.stop();
							return false;
						}

						// Delete and playback are hidden so they cannot be used while a segment is
						// being recorded.
						btnDelete.setVisibility(View.INVISIBLE);
						btnTape.setImageResource(R.drawable.btn_tape_record_pressed);
						btnAudition.setVisibility(View.INVISIBLE);
						tape.record();
						break;
					case MotionEvent.ACTION_UP:
					// CANCEL is handled like UP so that an interrupted gesture still stops the
					// segment and brings back the buttons.
					case MotionEvent.ACTION_CANCEL:
						btnDelete.setVisibility(View.VISIBLE);
						btnTape.setImageResource(R.drawable.btn_tape_record_default);
						btnAudition.setVisibility(View.VISIBLE);
						tape.stop();
						break;
				}
				return true;
			}
		});

		RelativeLayout.LayoutParams tapeParams = (RelativeLayout.LayoutParams) btnTape.getLayoutParams();
		tapeParams.width = width / 5;
		tapeParams.height = tapeParams.width;

		btnAudition = (ImageView) bottomView.findViewById(R.id.btn_audition);
		btnAudition.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams audParams = (RelativeLayout.LayoutParams) btnAudition.getLayoutParams();
		audParams.width = bottom_background_height;
		audParams.height = audParams.width;
		audParams.rightMargin = 40;

		loadding = findViewById(R.id.loadding);
		View loaddingPower = loadding.findViewById(R.id.loadding_progress);
		RelativeLayout.LayoutParams loaddingParams = (RelativeLayout.LayoutParams) loaddingPower.getLayoutParams();
		loaddingParams.width = width / 5;
		loaddingParams.height = loaddingParams.width;
	}

	@Override
	protected void onDestroy()
	{
		// Playback is stopped before clearFolder so the files being played are not cleared under
		// it.
		if (tape.isAudition())
			tape.stop();
		tape.clearFolder();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While recording, every key, including back, is consumed, so the screen cannot be left in
		// the middle of a segment.
		if (tape.isRecord())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_close:
					finish();
					break;
				case R.id.btn_publish:
					// Publishing needs at least the minimum length. Below it the toast asks for
					// 3000 / 1000 = 3 seconds.
					if (!tape.isFull(false))
						Toast.makeText(TapeActivity.this, "请录制最短" + MIN_DURATION / 1000 + "秒的音频", Toast.LENGTH_SHORT).show();
					else
					{
						if (tape.isAudition())
							tape.stop();
						Toast.makeText(TapeActivity.this, "开始转换音频，请稍后！", Toast.LENGTH_SHORT).show();
						loadding.setVisibility(View.VISIBLE);
						// The loading overlay stays visible until the conversion reports back.
						// Hiding it and the failure toast are posted through the view so that they
						// run on the UI thread.
						tape.conversionMP3(new Tape.OnConversionListener()
						{
							@Override
							public void complete(boolean succeed, final String filePath)
							{
								if (succeed)
								{
									loadding.post(new Runnable()
									{
										@Override
										public void run()
										{
											loadding.setVisibility(View.INVISIBLE);
										}
									});
									Intent edit = new Intent(TapeActivity.this, MediaSelfEditActivity.class);
									edit.putExtra("path", filePath);
									startActivity(edit);
								} else
								{
									loadding.post(new Runnable()
									{
										@Override
										public void run()
										{
											loadding.setVisibility(View.INVISIBLE);
											Toast.makeText(TapeActivity.this, "格式转换失败！", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});

					}
					break;
				case R.id.btn_delete:
					// Delete takes two taps. The first tap arms it, showing the pressed icon and
					// putting the progress bar into delete mode. The second tap removes the last
					// segment.
					if (tapeProgress.isDelete())
					{
						if (tape.deleteLast())
						{
							// When deleteLast returns true, both the delete and playback buttons
							// are hidden.
							btnDelete.setVisibility(View.INVISIBLE);
							btnAudition.setVisibility(View.INVISIBLE);
						}
						btnDelete.setImageResource(R.drawable.btn_tape_delete_default);
						tapeProgress.setDelete(false);
						// The remaining time is recomputed from the shortened recording. For
						// example, 180000 - 45000 shows 135000 ms.
						durationText.setText(QLStringUtils.generateTime(MAX_DURATION - tape.getDuration()));
					} else
					{
						btnDelete.setImageResource(R.drawable.btn_tape_delete_pressed);
						tapeProgress.setDelete(true);
					}
					break;
				case R.id.btn_audition:
					// The button toggles playback. Before starting, the volume bars are cleared so
					// playback levels are not drawn after the recording ones.
					if (tape.isAudition())
					{
						btnAudition.setImageResource(R.drawable.btn_tape_play_default);
						tape.stop();
					} else
					{
						volumeView.clearVolumes();
						btnDelete.setVisibility(View.INVISIBLE);
						btnAudition.setImageResource(R.drawable.btn_tape_play_pressed);
						tape.audition();
					}
					break;
			}
		}
	};

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_RECORDING:
					volumeView.addVolume((Float) msg.obj);
					// During recording the display counts down: MAX_DURATION minus the recorded
					// duration.
					durationText.setText(QLStringUtils.generateTime(MAX_DURATION - tape.getDuration()));
					break;
				case HANDLER_RECORD_FULL:
					Toast.makeText(TapeActivity.this, "已达到录音最大时长", Toast.LENGTH_SHORT).show();
					// Only the record icon is reset here. The other buttons keep the state they
					// were given on ACTION_DOWN until the release arrives.
					btnTape.setImageResource(R.drawable.btn_tape_record_default);
					break;
				case HANDLER_AUDITIONING:
					volumeView.addVolume((Float) msg.obj);
					// Shown as "position/end", with both values formatted by generateTime from the
					// message's int args.
					durationText.setText(QLStringUtils.generateTime(msg.arg1) + "/" + QLStringUtils.generateTime(msg.arg2));
					break;
				case HANDLER_AUDITION_OVER:
					// When playback ends, delete is offered again, the bars are cleared, and the
					// display goes back to the remaining recording time.
					btnDelete.setVisibility(View.VISIBLE);
					volumeView.clearVolumes();
					durationText.setText(QLStringUtils.generateTime(MAX_DURATION - tape.getDuration()));
					btnAudition.setImageResource(R.drawable.btn_tape_play_default);
					break;
			}
		}
	};

}
