/*
 * Tests the thermostat screens for device "1004" against that device's record in StubServer.
 * TemConSettingActivity sets the fixed temperature, calibrates the time and saves the mode. The
 * week, day and add-row screens build day schedules stored under "cx" keys C0 to C3.
 * TemperatureSettingActivity sets the limits, and PermissionsPasswordSettingActivity changes the
 * password. Results of screens started for a result are handed back by hand, as in addRow; rows
 * turns the visible list into one string, so a whole day is compared at once.
 */
package com.smarthome.activity;

import static com.cyretro.homeContrl.TestSupport.type;
import static com.cyretro.homeContrl.TestSupport.text;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static com.cyretro.homeContrl.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** F2 and F3: the thermostat's settings, schedules, calibration values and permission password. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatSettingsTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/**
	 * Returns the server's record for device 1004, so asserts see what each save stored.
	 */
	private static JSONObject thermostat() throws Exception {
		return StubServer.data.getJSONObject("thermostats").getJSONObject("1004");
	}

	private static <T extends Activity> T open(Class<T> c, Intent it) {
		return Robolectric.buildActivity(c, it).setup().get();
	}

	private static TemConSettingActivity openSettings() {
		// The screen shows the targetTemp extra "22" before any request.
		return open(TemConSettingActivity.class, new Intent().putExtra("devId", "1004").putExtra("targetTemp", "22"));
	}

	/** Picks a time in the add-row screen's 24-hour picker. */
	private static void pick(Activity add, int row, int hour, int minute) {
		add.findViewById(row).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the 24-hour picker, and the positive button delivers the time to the
		// screen.
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Adds one row through AddDayScheduleActivity, as the day screen starts it; returns the row screen. */
	private static AddDayScheduleActivity addRow(DayScheduleSettingActivity day, String start, String end, String temp) {
		day.findViewById(R.id.addSchedule).performClick();
		ShadowActivity.IntentForResult toAdd = shadowOf(day).getNextStartedActivityForResult();
		AddDayScheduleActivity add = open(AddDayScheduleActivity.class, toAdd.intent);
		// A null start leaves the field as the screen set it; the week test shows this is the
		// previous row's end.
		if (start != null)
			pick(add, R.id.start_time, Integer.parseInt(start.substring(0, 2)), Integer.parseInt(start.substring(3)));
		pick(add, R.id.end_time, Integer.parseInt(end.substring(0, 2)), Integer.parseInt(end.substring(3)));
		type(add, R.id.edittemp, temp);
		add.findViewById(R.id.save).performClick();
		// Only a finished add screen has a result to hand back; a refused row leaves it open, and
		// it is returned so the caller can check that.
		if (add.isFinishing())
			shadowOf(day).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		return add;
	}

	/** The rows the day screen shows, as "start-end temp" lines. */
	private static String rows(DayScheduleSettingActivity day) {
		ListView lv = (ListView) day.findViewById(R.id.dayScheduleList);
		// populateItems lays out the list's children, without which getChildCount would not count
		// the rows.
		shadowOf(lv).populateItems();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++)
			b.append(((TextView) lv.getChildAt(i).findViewById(R.id.starttime)).getText()).append('-')
					.append(((TextView) lv.getChildAt(i).findViewById(R.id.endtime)).getText()).append(' ')
					.append(((TextView) lv.getChildAt(i).findViewById(R.id.temp)).getText()).append(';');
		return b.toString();
	}

	/** F2: fixed temperature saved (out of range refused), time calibrated, then the chosen mode saved. */
	@Test
	public void settingsSaveFixedTemperatureCalibrateTimeAndMode() throws Exception {
		TemConSettingActivity a = openSettings();
		assertEquals("22", text(a, R.id.NM_tem));

		a.findViewById(R.id.mode_NM).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText temp = (EditText) d.findViewById(R.id.edittext_temp);
		temp.setText("36");
		d.findViewById(R.id.saveTemp).performClick();
		// The range check runs locally before any request, so the toast is already there without
		// waiting, and the dialog stays open.
		assertTrue(ShadowToast.showedToast("温度超出规定范围"));
		assertTrue(d.isShowing());
		temp.setText("26");
		d.findViewById(R.id.saveTemp).performClick();
		awaitToast("非程温度保存成功");
		assertEquals("26", thermostat().getString("targetTemp"));
		assertEquals("26", text(a, R.id.NM_tem));

		((Spinner) a.findViewById(R.id.selectmod)).setSelection(2); // 周程模式
		// Idling lets the spinner's selection listener run before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.mode_CT).performClick();
		awaitToast("校准时间成功");
		assertFalse(thermostat().getString("clock").isEmpty());

		a.findViewById(R.id.save).performClick();
		awaitToast("保存模式成功");
		// Spinner position 2 is stored as mode "W".
		assertEquals("W", thermostat().getString("mode"));
	}

	/** F2: week schedule → Monday: two rows added and saved, and the saved day reads back. */
	@Test
	public void weekScheduleSavesMondayAndReadsItBack() throws Exception {
		TemConSettingActivity a = openSettings();
		a.findViewById(R.id.mode_WM).performClick();
		AddWeekScheduleActivity week = open(AddWeekScheduleActivity.class, shadowOf(a).getNextStartedActivity());
		week.findViewById(R.id.monday).performClick();
		Intent toDay = shadowOf(week).getNextStartedActivity();
		// The Monday button opens the day screen with schedule key C1.
		assertEquals("C1", toDay.getStringExtra("cState"));
		DayScheduleSettingActivity day = open(DayScheduleSettingActivity.class, toDay);
		assertEquals("星期一", text(day, R.id.dayScheduleTitle));

		addRow(day, "00:00", "08:00", "20");
		addRow(day, null, "00:00", "18"); // starts where the last row ended
		assertEquals("00:00-08:00 20;08:00-00:00 18;", rows(day));
		day.findViewById(R.id.saveDaySchedule).performClick();
		assertTrue(day.isFinishing());
		awaitToast("保存日程成功");
		// The server stores rows as "start,end,temp" joined by ";", while the list shows
		// "start-end temp".
		assertEquals("00:00,08:00,20;08:00,00:00,18", thermostat().getJSONObject("cx").getString("C1"));

		// Reopening with the same intent makes the screen load C1 from the server again.
		DayScheduleSettingActivity again = open(DayScheduleSettingActivity.class, toDay);
		await(() -> rows(again).equals("00:00-08:00 20;08:00-00:00 18;"));
	}

	/** F2: the daily schedule loads the stored day; deleting a middle row keeps the day whole and saves. */
	@Test
	public void dailyScheduleLoadsDeletesRowAndSaves() throws Exception {
		TemConSettingActivity a = openSettings();
		a.findViewById(R.id.mode_DM).performClick();
		// The daily mode opens the day screen for a result, with key C0.
		Intent toDay = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("C0", toDay.getStringExtra("cState"));
		DayScheduleSettingActivity day = open(DayScheduleSettingActivity.class, toDay);
		await(() -> rows(day).equals("00:00-07:00 18;07:00-22:00 22;22:00-00:00 18;"));
		ListView lv = (ListView) day.findViewById(R.id.dayScheduleList);
		// Deleting the middle row 07:00-22:00 moves the next row's start to 07:00, so the day
		// still runs from 00:00 to 00:00.
		lv.getChildAt(1).findViewById(R.id.delitem).performClick();
		assertEquals("00:00-07:00 18;07:00-00:00 18;", rows(day));
		day.findViewById(R.id.saveDaySchedule).performClick();
		awaitToast("保存日程成功");
		assertEquals("00:00,07:00,18;07:00,00:00,18", thermostat().getJSONObject("cx").getString("C0"));
	}

	/** Row and day rules: a temperature out of 4..35 is refused; a day of one row is not saved. */
	@Test
	public void dayScheduleRulesRefuseBadRowsAndShortDay() throws Exception {
		DayScheduleSettingActivity day = open(DayScheduleSettingActivity.class,
				new Intent().putExtra("devId", "1004").putExtra("cState", "C2"));
		// 40 is above the 35 maximum, so the add screen refuses the row and stays open.
		AddDayScheduleActivity add = addRow(day, "00:00", "00:00", "40");
		assertFalse(add.isFinishing());
		assertTrue(ShadowToast.showedToast("温度超出范围"));
		// An empty temperature is refused with the save-failed toast.
		type(add, R.id.edittemp, "");
		add.findViewById(R.id.save).performClick();
		assertTrue(ShadowToast.showedToast("保存失败"));

		// A single row 00:00-00:00 is accepted by the add screen, but the day screen refuses to
		// save a day of one row.
		addRow(day, "00:00", "00:00", "20");
		day.findViewById(R.id.saveDaySchedule).performClick();
		assertTrue(ShadowToast.showedToast("保存日程失败"));
		assertFalse(day.isFinishing());
		assertFalse(thermostat().getJSONObject("cx").has("C2"));
	}

	/** A day with a gap between rows is not saved, and back then returns no half-built day. */
	@Test
	public void dayWithGapIsNotSaved() throws Exception {
		DayScheduleSettingActivity day = open(DayScheduleSettingActivity.class,
				new Intent().putExtra("devId", "1004").putExtra("cState", "C3"));
		await(() -> day.circleFlag); // the stored day (none) has loaded
		addRow(day, "00:00", "06:00", "20");
		addRow(day, "08:00", "12:00", "21"); // 06:00-08:00 left out
		addRow(day, null, "00:00", "18");
		// The gap from 06:00 to 08:00 makes the day screen refuse the save.
		day.findViewById(R.id.saveDaySchedule).performClick();
		assertTrue(ShadowToast.showedToast("保存日程失败"));
		assertFalse(day.isFinishing());
		assertFalse(thermostat().getJSONObject("cx").has("C3"));
		// Back is sent through onKeyDown; the result's "circle" extra is empty, so the caller
		// receives no partial day.
		day.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("", shadowOf(day).getResultIntent().getStringExtra("circle"));
	}

	/** F3: the calibration values load, a new upper limit is picked from the list and saved, and reads back. */
	@Test
	public void temperatureSettingLoadsPicksAndSaves() throws Exception {
		TemperatureSettingActivity t = open(TemperatureSettingActivity.class, new Intent().putExtra("devId", "1004"));
		// The seed holds an upper limit of 35, a lower limit of 5 and a value of 6.
		await(() -> text(t, R.id.temperatureSetting_WDSX).equals("35"));
		assertEquals("5", text(t, R.id.temperatureSetting_WDXX));
		assertEquals("6", text(t, R.id.temperatureSetting_FDWS));

		t.findViewById(R.id.mode_WDSXSZ).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// The list runs from 2, so position 28 gives 2 + 28 = 30.
		assertEquals(34, lv.getAdapter().getCount()); // 2..35
		shadowOf(lv).performItemClick(28);
		// Picking an item closes the list dialog and shows the value.
		assertFalse(list.isShowing());
		assertEquals("30", text(t, R.id.temperatureSetting_WDSX));
		t.findViewById(R.id.WPZ_Button).performClick();
		awaitToast("修改成功");
		assertEquals("30", thermostat().getJSONObject("tempProof").getString("up_Restrict"));

		TemperatureSettingActivity again = open(TemperatureSettingActivity.class, new Intent().putExtra("devId", "1004"));
		await(() -> text(again, R.id.temperatureSetting_WDSX).equals("30"));
	}

	/** The stand-in refuses a lower limit above the upper one, and its reason is shown. */
	@Test
	public void temperatureSettingShowsRefusalReason() throws Exception {
		TemperatureSettingActivity t = open(TemperatureSettingActivity.class, new Intent().putExtra("devId", "1004"));
		await(() -> text(t, R.id.temperatureSetting_WDXX).equals("5"));
		t.findViewById(R.id.mode_WDXXSZ).performClick();
		// Position 33 gives 35 for the lower limit, and position 18 below gives 20 for the upper
		// one.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(33); // 35
		t.findViewById(R.id.mode_WDSXSZ).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(18); // 20
		t.findViewById(R.id.WPZ_Button).performClick();
		// The refusal reason comes from the server's reply, and the stored upper limit stays 35.
		awaitToast("温度下限不能高于上限");
		assertEquals("35", thermostat().getJSONObject("tempProof").getString("up_Restrict"));
	}

	/** F3: the permission password changes with the right old password. */
	@Test
	public void permissionPasswordChanges() throws Exception {
		PermissionsPasswordSettingActivity p = open(PermissionsPasswordSettingActivity.class,
				new Intent().putExtra("devId", "1004"));
		// The old password "1234" matches the seed, so the change to "2580" is accepted.
		type(p, R.id.qxmm_jmm, "1234");
		type(p, R.id.qxmm_xmm, "2580");
		type(p, R.id.qxmm_cfxmm, "2580");
		p.findViewById(R.id.qxmm_buttoncon).performClick();
		awaitToast("修改成功");
		assertTrue(p.isFinishing());
		assertEquals("2580", thermostat().getString("pwd"));
	}

	/** The screen's rules refuse a bad new password; the stand-in refuses a wrong old one. */
	@Test
	public void permissionPasswordRefusesBadInput() throws Exception {
		PermissionsPasswordSettingActivity p = open(PermissionsPasswordSettingActivity.class,
				new Intent().putExtra("devId", "1004"));
		// Each row holds the old password, the new one, the repeat and the expected toast; each
		// row breaks one rule: empty input, mismatch, length 4, digits only, first digit 1 or 2.
		String[][] refused = { { "", "1234", "1234", "输入不能为空" }, { "1234", "1234", "1235", "新密码不一致" },
				{ "1234", "123", "123", "密码长度为4位" }, { "1234", "12a4", "12a4", "密码只能为数字" },
				{ "1234", "3456", "3456", "密码首位必须是1或2" } };
		for (String[] r : refused) {
			type(p, R.id.qxmm_jmm, r[0]);
			type(p, R.id.qxmm_xmm, r[1]);
			type(p, R.id.qxmm_cfxmm, r[2]);
			p.findViewById(R.id.qxmm_buttoncon).performClick();
			// Each message differs, so a match cannot come from an earlier row's toast, and the
			// failure message names the missing toast.
			assertTrue(r[3], ShadowToast.showedToast(r[3]));
		}
		// The new password passes every local rule, but the old one is wrong, so the server
		// refuses and the stored password stays "1234".
		type(p, R.id.qxmm_jmm, "9999");
		type(p, R.id.qxmm_xmm, "2580");
		type(p, R.id.qxmm_cfxmm, "2580");
		p.findViewById(R.id.qxmm_buttoncon).performClick();
		awaitToast("修改失败");
		assertFalse(p.isFinishing());
		assertEquals("1234", thermostat().getString("pwd"));
	}
}
