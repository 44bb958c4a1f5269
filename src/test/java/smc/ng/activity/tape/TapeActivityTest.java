/*
 * Robolectric tests of TapeActivity driven by a scripted microphone. The shared sound counter
 * holds how many bytes ShadowAudioRecord may still hand out. record sets that counter, presses the
 * record button, waits on another thread until the counter reaches zero, then ends the touch.
 * Tests build on each other's timing: the remaining-time label is compared with
 * QLStringUtils.generateTime of MAX minus the milliseconds kept, and the converted MP3 is checked
 * by its header and size before it is published.
 */
package smc.ng.activity.tape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ng.custom.util.QLStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.PublishScreens;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.AccountScreens;
import smc.ng.stub.StubServers;

/**
 * Record audio in parts, delete the last part, play it back, convert to MP3 and go on to the edit screen;
 * and the recording's shortest and longest length.
 */
@RunWith(RobolectricTestRunner.class)
public class TapeActivityTest {

	/**
	 * The recording cap in milliseconds; with nothing recorded the label shows generateTime(MAX).
	 */
	private static final int MAX = 180000;
	/** Bytes of sound the microphone still has to give (44.1 kHz, 16 bit, mono: 88.2 bytes a ms). */
	private final long[] sound = new long[1];
	/**
	 * Built in setUp after the audio source is set, so its recorder reads from that source.
	 */
	private TapeActivity tape;

	@Before
	public void setUp() {
		// Settling after reset clears any pending stub work before the activity starts.
		StubServers.reset();
		StubServers.settle();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				// The recorder calls this on its own thread while the test thread sets and polls
				// the counter, so both sides lock the same array. At most the remaining count is
				// returned, and 0 once it is drained.
				synchronized (sound) {
					int n = (int) Math.min(size, sound[0]);
					sound[0] -= n;
					// Fills only the bytes granted, with a fixed two-byte pattern, so the encoder
					// gets non-empty audio.
					for (int i = offset; i < offset + n; i++) buffer[i] = (byte) (i % 2 == 0 ? 0x00 : 0x20);
					return n;
				}
			}
		});
		tape = Robolectric.buildActivity(TapeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AccountScreens.signOut();
		// Clears the source so it does not reach later tests.
		ShadowAudioRecord.clearSource();
	}

	/** Holds the record button while the microphone gives this many ms of sound. */
	private void record(long millis) {
		record(millis, MotionEvent.ACTION_UP);
	}

	/** The same, then the touch ends with this action: the finger's release, or the system's cancel. */
	private void record(long millis, int end) {
		synchronized (sound) {
			// The cast happens before /2*2, so the byte count is rounded down to even, which is
			// whole 16-bit samples. For example, 3005 ms gives 265041 bytes, stored as 265040;
			// 2000 ms gives 176400, which is already even.
			sound[0] = (long) (millis * 88.2) / 2 * 2;
		}
		View button = tape.findViewById(R.id.btn_tape);
		PublishScreens.touch(button, MotionEvent.ACTION_DOWN);
		// Polls until the recorder has drained every granted byte; only then is the touch ended.
		PublishScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (sound) {
					return sound[0] == 0;
				}
			}
		});
		PublishScreens.touch(button, end);
	}

	private String remaining() {
		return ((TextView) tape.findViewById(R.id.duration_text)).getText().toString();
	}

	@Test
	public void recordDeleteAuditionConvertAndPublish() throws Exception {
		PublishScreens.login();
		record(2000);
		record(1500);
		// The first tap marks the last part (1500 ms) and the second deletes it, so only 2000 ms
		// remain recorded.
		tape.findViewById(R.id.btn_delete).performClick();// 标记最后一段
		tape.findViewById(R.id.btn_delete).performClick();// 删除
		assertEquals(QLStringUtils.generateTime(MAX - 2000), remaining());
		// A new 2000 ms part brings the total back to 4000 ms, which is what the check after
		// audition expects.
		record(2000);

		tape.findViewById(R.id.btn_audition).performClick();
		// Waits for the delete button to be visible again before the label is compared.
		PublishScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tape.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(QLStringUtils.generateTime(MAX - 4000), remaining());

		tape.findViewById(R.id.btn_publish).performClick();
		// The edit screen's intent carries the MP3 path in the "path" extra.
		Intent edit = PublishScreens.nextStarted(tape);
		assertEquals(MediaSelfEditActivity.class.getName(), edit.getComponent().getClassName());
		File mp3 = new File(edit.getStringExtra("path"));
		assertTrue(mp3.getName().endsWith(".mp3"));
		byte[] head = new byte[2];
		FileInputStream in = new FileInputStream(mp3);
		in.read(head);
		in.close();
		// an MPEG audio frame (sync word) or an ID3 tag
		assertTrue(((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0) || (head[0] == 'I' && head[1] == 'D'));
		// about 4 s at 64 kbps
		assertTrue(mp3.length() > 20000 && mp3.length() < 50000);

		PublishScreens.publishFromEditor(edit, "晚安电台");
		// The posted entry's type is pinned to 2.
		assertEquals(2, ((Number) PublishScreens.posted("晚安电台").get("type")).intValue());
		boolean uploaded = false;
		// The check is true if any uploaded path contains "s/" and ends in .mp3.
		for (String path : StubServers.uploadedFiles()) uploaded |= path.contains("s/") && path.endsWith(".mp3");
		assertTrue(uploaded);
	}

	@Test
	public void publishWantsTheShortestLength() {
		// 2000 ms is under the shortest length, so publishing shows a toast and starts nothing; no
		// login is needed to reach it.
		record(2000);
		tape.findViewById(R.id.btn_publish).performClick();
		assertEquals("请录制最短3秒的音频", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingStopsAtTheLongestLength() {
		synchronized (sound) {
			// Long.MAX_VALUE means the microphone never runs dry, so the only end is the app's own
			// cap, seen through its toast.
			sound[0] = Long.MAX_VALUE;
		}
		View button = tape.findViewById(R.id.btn_tape);
		PublishScreens.touch(button, MotionEvent.ACTION_DOWN);
		PublishScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已达到录音最大时长".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		PublishScreens.touch(button, MotionEvent.ACTION_UP);
		// After the cap, the label shows no time left.
		assertEquals(QLStringUtils.generateTime(0), remaining());

		PublishScreens.touch(button, MotionEvent.ACTION_DOWN);// 再按不再录
		// The toast count stays at 2 after the extra press.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void recordingStopsAtTheLongestLengthAfterAnOddPart() {
		// 3002 ms gives 264776 bytes, so the cap is reached on top of an existing part, then the
		// previous test's body runs on the same activity and counter.
		record(3002);
		recordingStopsAtTheLongestLength();
	}

	@Test
	public void aCancelledTouchEndsThePart() {
		record(2000, MotionEvent.ACTION_CANCEL);
		// The delete button is visible right after a cancelled touch, as it is after a release.
		assertEquals(View.VISIBLE, tape.findViewById(R.id.btn_delete).getVisibility());
		// the recording thread's last update reaches the screen after the touch
		PublishScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return QLStringUtils.generateTime(MAX - 2000).equals(remaining());
			}
		});
	}
}
