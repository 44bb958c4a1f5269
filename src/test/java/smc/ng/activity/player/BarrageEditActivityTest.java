/*
 * One Robolectric test covers the round trip from the player to the barrage editor and back. A
 * draft set on the player's VideoPlayer appears in the editor, which offers eight colours and
 * marks the chosen one selected and the others unselected. After the text is edited, cancel still
 * returns RESULT_CODE with the new text, and receiveResult stores it as the player's draft.
 */
package smc.ng.activity.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import smc.ng.fristvideo.R;
import smc.ng.stub.StubServers;

/** The barrage editor opened from the player: its colours, a chosen colour, and the draft it hands back. */
@RunWith(RobolectricTestRunner.class)
public class BarrageEditActivityTest {

	@Before
	public void setUp() {
		PlayerScreens.reset();
	}

	@After
	public void tearDown() {
		PlayerScreens.tearDown();
	}

	@Test
	public void draftAndColourGoBackToThePlayer() {
		VideoPlayerActivity a = PlayerScreens.<VideoPlayerActivity> play(111, 0, 5007).get();
		// The draft is put straight on the VideoPlayer, which the editor intent is expected to
		// carry.
		a.getVideoPlayer().setBarrageDraft("开场好看");
		a.findViewById(R.id.video_player_portrait).findViewById(R.id.btn_barrage_edit).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BarrageEditActivity.class.getName(), opened.intent.getComponent().getClassName());

		BarrageEditActivity edit = Robolectric.buildActivity(BarrageEditActivity.class, opened.intent).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.edit_text);
		assertEquals("开场好看", text.getText().toString());
		GridView colours = (GridView) edit.findViewById(R.id.color_gridview);
		assertEquals(8, colours.getAdapter().getCount());
		// getChildAt relies on setup() having laid out the grid; position 1 is the second colour.
		View red = colours.getChildAt(1);
		colours.performItemClick(red, 1, 1);
		// getDrawable returns a new object on each call, so the backgrounds are compared by
		// constant state, which is shared by drawables of the same resource.
		assertEquals(edit.getResources().getDrawable(R.drawable.img_barrage_text_color_selected).getConstantState(),
				red.findViewById(R.id.color).getBackground().getConstantState());
		assertEquals(edit.getResources().getDrawable(R.drawable.img_barrage_text_color_unselected).getConstantState(),
				colours.getChildAt(0).findViewById(R.id.color).getBackground().getConstantState());

		text.setText("开场好看，配乐也好");
		edit.findViewById(R.id.btn_cancel).performClick();
		// Cancel still returns RESULT_CODE, and with it the edited text.
		assertEquals(BarrageEditActivity.RESULT_CODE, shadowOf(edit).getResultCode());
		shadowOf(a).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("开场好看，配乐也好", a.getVideoPlayer().getBarrageDraft());
	}
}
