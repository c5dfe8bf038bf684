/*
 * Drives the scene list, the new-scene screen and the scene tiles under Robolectric against
 * StubServer, which setUp starts and signs into before each test. Helpers open a screen and wait
 * for its rows, which arrive after a server reply, and reach into a row's label and timer button.
 * A long press is made by holding a touch past the system timeout on the paused main looper. Each
 * test acts through views and dialogs, then checks both the toast and the scene record StubServer
 * holds, so a step that sends the wrong request fails even when the screen looks right.
 */
package com.activity.control;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** E1 SceneActivity and AddSceneActivity, E2 ProfilesActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** A finger held down past the long-press timeout, then lifted. */
	static void longPress(View v) {
		// The up event reuses the same down time so the view sees one gesture, and idling the main
		// looper for the long-press timeout plus 200 ms lets the delayed long-press callback run,
		// which would never fire on Robolectric's paused looper otherwise.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs whatever the long press or the lift queued, such as showing a dialog, before the
		// caller inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives null when no scene has that name, which the deletion test relies on; checked
	 * exceptions become AssertionError so the helper fits inside await lambdas.
	 */
	static JSONObject scene(String name) {
		try {
			return StubServer.find("scenes", "sceneName", name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The list fills after a server reply, so this waits for exactly rows rows; a wrong expected
	 * count makes await time out.
	 */
	static SceneActivity startScenes(int rows) {
		SceneActivity a = Robolectric.buildActivity(SceneActivity.class).setup().get();
		LinearLayout list = a.findViewById(R.id.sceneline);
		await(() -> list.getChildCount() == rows);
		return a;
	}

	/**
	 * Each row is a ViewGroup whose child 0 is the scene name and child 1 the timer button, as
	 * clock below also assumes.
	 */
	static TextView label(SceneActivity a, int row) {
		return (TextView) ((ViewGroup) ((LinearLayout) a.findViewById(R.id.sceneline)).getChildAt(row)).getChildAt(0);
	}

	static Button clock(SceneActivity a, int row) {
		return (Button) ((ViewGroup) ((LinearLayout) a.findViewById(R.id.sceneline)).getChildAt(row)).getChildAt(1);
	}

	/**
	 * The alert dialogs use a custom layout, so their message and buttons are found by id in the
	 * window.
	 */
	static TextView dialogText(AlertDialog d, int id) {
		return d.getWindow().findViewById(id);
	}

	/** E1: the scenes are listed; tapping one and confirming runs it and closes the list. */
	@Test
	public void tapRunsScene() throws Exception {
		SceneActivity a = startScenes(2);
		assertEquals("回家模式", label(a, 0).getText().toString());
		assertEquals("离家模式", label(a, 1).getText().toString());
		label(a, 0).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定执行该情景模式？", dialogText(d, R.id.message2).getText().toString());
		d.getWindow().findViewById(R.id.positiveButton2).performClick();
		awaitToast("操作成功");
		assertTrue(a.isFinishing());
		// StubServer counts each run, so one confirm must send exactly one run request.
		assertEquals(1, scene("回家模式").getInt("runs"));
	}

	/** E1: a long press asks to delete (and only that); the next list lacks the scene. */
	@Test
	public void longPressDeletesScene() throws Exception {
		SceneActivity a = startScenes(2);
		longPress(label(a, 1));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Exactly one dialog proves the long press did not also fire the tap's run confirmation.
		assertEquals(1, shown.size());
		AlertDialog d = (AlertDialog) shown.get(0);
		assertEquals("确定删除该情景模式？", dialogText(d, R.id.message2).getText().toString());
		d.getWindow().findViewById(R.id.positiveButton2).performClick();
		await(a::isFinishing);
		assertEquals(null, scene("离家模式"));
		// The other scene's run count staying 0 shows the delete confirm ran nothing.
		assertEquals(0, scene("回家模式").getInt("runs"));
		SceneActivity again = startScenes(1);
		assertEquals("回家模式", label(again, 0).getText().toString());
	}

	/** E1: a set timer is switched off; an unset one is given dates and a daily time. */
	@Test
	public void timerOffAndTimesSet() throws Exception {
		SceneActivity a = startScenes(2);
		clock(a, 1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("直接开关或重新编辑该情景模式？", dialogText(d, R.id.message2).getText().toString());
		d.getWindow().findViewById(R.id.positiveButton2).performClick();
		// StubServer's record is awaited first because the request finishes off the main thread.
		await(() -> scene("离家模式").optString("timing").equals("false"));
		awaitToast("操作成功");
		assertEquals(R.drawable.clocclose, shadowOf(clock(a, 1).getBackground()).getCreatedFromResId());
		// Switching the timer off changes only the timing flag; the stored daily time stays.
		assertEquals("8:30", scene("离家模式").getString("execValue"));

		clock(a, 0).performClick();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		int n = shown.size();
		// One tap on an unset timer shows three dialogs, the start date shown last and so on top;
		// they are taken from the end of the list and answered start, end, then time.
		TimePickerDialog time = (TimePickerDialog) shown.get(n - 3);
		DatePickerDialog end = (DatePickerDialog) shown.get(n - 2), start = (DatePickerDialog) shown.get(n - 1);
		// DatePickerDialog months are zero-based, so 0 here and 11 below are the first and last
		// month.
		start.updateDate(2025, 0, 1);
		start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		end.updateDate(2025, 11, 31);
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		time.updateTime(7, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> scene("回家模式").optString("timing").equals("true"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject s = scene("回家模式");
		// Begin and end are expected as seconds since the epoch at local midnight of each picked
		// day, sent as strings.
		assertEquals(String.valueOf(f.parse("2025-01-01").getTime() / 1000), s.getString("beginTime"));
		assertEquals(String.valueOf(f.parse("2025-12-31").getTime() / 1000), s.getString("endTime"));
		// Hour and minute are joined by a colon without zero padding, so 7 and 5 give 7:5.
		assertEquals("7:5", s.getString("execValue"));
		await(() -> shadowOf(clock(a, 0).getBackground()).getCreatedFromResId() == R.drawable.clockopen);
	}

	/** E1: a daily time without dates is refused and sends nothing. */
	@Test
	public void timeWithoutDatesRefused() throws Exception {
		SceneActivity a = startScenes(2);
		clock(a, 0).performClick();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		TimePickerDialog time = (TimePickerDialog) shown.get(shown.size() - 3);
		// Only the time dialog is confirmed; both date dialogs stay unanswered.
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Checked without waiting, as the refusal shows at once, before any request.
		assertTrue(ShadowToast.showedToast("请设置起始和截止时间"));
		settle();
		// Timing still false after settling shows no update reached StubServer.
		assertEquals("false", scene("回家模式").getString("timing"));
	}

	/** E1: a scene label tapped while a timer switch is pending leaves that switch to its own row. */
	@Test
	public void labelTapKeepsPendingSwitchRow() throws Exception {
		SceneActivity a = startScenes(2);
		clock(a, 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.positiveButton2).performClick();
		// Tapped right after confirming the switch; the switch's result must still land on row 1's
		// clock.
		label(a, 1).performClick();
		await(() -> scene("离家模式").optString("timing").equals("false"));
		awaitToast("操作成功");
		assertEquals(R.drawable.clocclose, shadowOf(clock(a, 1).getBackground()).getCreatedFromResId());
	}

	/**
	 * Skips children that are not LinearLayouts, such as room headers, and returns the RadioGroup
	 * of the row whose first child shows the device name, or null when none matches.
	 */
	static RadioGroup deviceRow(AddSceneActivity a, String device) {
		LinearLayout lines = a.findViewById(R.id.addsceneline);
		for (int i = 0; i < lines.getChildCount(); i++) {
			View v = lines.getChildAt(i);
			if (v instanceof LinearLayout && ((TextView) ((LinearLayout) v).getChildAt(0)).getText().toString().equals(device))
				return (RadioGroup) ((LinearLayout) v).getChildAt(1);
		}
		return null;
	}

	static AddSceneActivity startAddScene() {
		AddSceneActivity a = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
		// The bedroom light's row appearing marks the device list as loaded.
		await(() -> deviceRow(a, "卧室灯") != null);
		return a;
	}

	/** E1: add opens the new-scene screen; a protection mode and device states are saved and listed. */
	@Test
	public void addSceneSavedAndListed() throws Exception {
		SceneActivity list = startScenes(2);
		list.findViewById(R.id.sceneadd).performClick();
		// Robolectric does not start the next activity itself, so the intent is checked and the
		// new screen is built separately.
		assertEquals(AddSceneActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		AddSceneActivity a = startAddScene();
		LinearLayout lines = a.findViewById(R.id.addsceneline);
		assertEquals("客厅", ((TextView) lines.getChildAt(0)).getText().toString());
		assertEquals(null, deviceRow(a, "红外转发器"));
		a.findViewById(R.id.imageViewpro).performClick();
		// Radio buttons are found by the fixed ids the screen gives them.
		deviceRow(a, "客厅窗帘").findViewById(1111).performClick();
		deviceRow(a, "卧室灯").findViewById(2222).performClick();
		((EditText) a.findViewById(R.id.addscenename)).setText("影院模式");
		a.findViewById(R.id.addsubmit).performClick();
		awaitToast("操作成功");
		assertEquals(SceneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The value starts with protect from the protection tap, then one semicolon-separated
		// entry per chosen device, the curtain's before the bedroom light's.
		assertEquals("protect;1002,1,on;1001,2,off", scene("影院模式").getString("sceneValue"));
		SceneActivity again = startScenes(3);
		assertEquals("影院模式", label(again, 2).getText().toString());
	}

	/** E1: no name is refused, a name in use is not saved, a long-pressed device is left out. */
	@Test
	public void addSceneRefusalsAndDeselect() throws Exception {
		AddSceneActivity a = startAddScene();
		a.findViewById(R.id.addsubmit).performClick();
		awaitToast("情景模式名称不能为空");
		RadioGroup light = deviceRow(a, "客厅灯");
		light.findViewById(1111).performClick();
		// A long press on the checked button clears the group, so -1 means the light is left out.
		longPress(light.findViewById(1111));
		assertEquals(-1, light.getCheckedRadioButtonId());
		((EditText) a.findViewById(R.id.addscenename)).setText("回家模式");
		a.findViewById(R.id.addsubmit).performClick();
		// The name is already taken, and StubServer rejects it.
		awaitToast("操作失败");
		((EditText) a.findViewById(R.id.addscenename)).setText("空场景");
		a.findViewById(R.id.addsubmit).performClick();
		await(() -> scene("空场景") != null);
		// A scene with no device choices and no protection mode is saved as a single semicolon.
		assertEquals(";", scene("空场景").getString("sceneValue"));
	}

	/** E2: the scenes as tiles; a tap runs one. */
	@Test
	public void profileTileRunsScene() throws Exception {
		ProfilesActivity a = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
		ScrollView sv = a.findViewById(R.id.profilcrollView1);
		// The scroll view gets its one child after a reply; that child's first row holds the
		// tiles.
		await(() -> sv.getChildCount() == 1);
		LinearLayout row = (LinearLayout) ((LinearLayout) sv.getChildAt(0)).getChildAt(0);
		assertEquals("回家模式", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("离家模式", ((TextView) row.getChildAt(1)).getText().toString());
		row.getChildAt(1).performClick();
		awaitToast("操作成功！");
		assertEquals(1, scene("离家模式").getInt("runs"));
		// Only the tapped tile's scene runs.
		assertEquals(0, scene("回家模式").getInt("runs"));
	}
}
