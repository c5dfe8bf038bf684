/*
 * Robolectric tests for adding an infrared remote. AddContralActivity loads the rooms, starts
 * SelectTypeActivity for a result, and posts the named remote to the stub server.
 * SelectTypeActivity shows three lists in turn: types, then the brands of a type, then the models
 * of a brand. It hides the list picked from and finishes with result code 35 and the model's id.
 * The outcome is checked in the stub's remotes and on IRActivity's tab for the room.
 */
package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Spinner;

import com.activity.control.IRActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** E4: AddContralActivity → SelectTypeActivity (type → brand → model) → selectRC. */
@RunWith(RobolectricTestRunner.class)
public class AddRemoteTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/**
	 * Two rooms in the spinner mark the screen as ready. The host must have an IR device, or the
	 * screen closes, as noIrDeviceCloses shows.
	 */
	static AddContralActivity startAdd() {
		AddContralActivity a = Robolectric.buildActivity(AddContralActivity.class).setup().get();
		Spinner rooms = a.findViewById(R.id.irspinner1);
		await(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 2);
		return a;
	}

	/**
	 * Clicks with a row view made by the adapter, so the row need not be laid out on screen.
	 */
	static void pick(ListView list, int position) {
		await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String label(ListView list, int position) {
		return ((android.widget.TextView) ((View) list.getAdapter().getView(position, null, list))
				.findViewById(R.id.listContent)).getText().toString();
	}

	/** E4: type, brand and model are picked, the remote is added to the chosen room and shows there. */
	@Test
	public void remoteAddedToRoom() throws Exception {
		AddContralActivity a = startAdd();
		a.findViewById(R.id.GetRCModelid).performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SelectTypeActivity.class.getName(), request.intent.getComponent().getClassName());

		SelectTypeActivity s = Robolectric.buildActivity(SelectTypeActivity.class, request.intent).setup().get();
		ListView types = s.findViewById(R.id.typelistViewd1), brands = s.findViewById(R.id.typelistViewd2),
				models = s.findViewById(R.id.typelistViewd3);
		await(() -> types.getAdapter() != null);
		// Six types, with the TV type at index 3.
		assertEquals(6, types.getAdapter().getCount());
		assertEquals("电视", label(types, 3));
		pick(types, 3);
		await(() -> brands.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, types.getVisibility());
		assertEquals(2, brands.getAdapter().getCount());
		assertEquals("索尼", label(brands, 1));
		pick(brands, 1);
		await(() -> models.getVisibility() == View.VISIBLE);
		assertEquals("KDL-55", models.getAdapter().getItem(1));
		pick(models, 1);
		assertTrue(s.isFinishing());
		// 35 is the result code the add screen is handed back. refusals supplies the same code by
		// hand.
		assertEquals(35, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		assertEquals("403", result.getStringExtra("id"));

		// Handing the result back fills the model field with the model's name.
		shadowOf(a).receiveResult(request.intent, 35, result);
		assertEquals("KDL-55", ((EditText) a.findViewById(R.id.GetRCModelid)).getText().toString());
		((Spinner) a.findViewById(R.id.irspinner1)).setSelection(1);
		((EditText) a.findViewById(R.id.ireditText)).setText("卧室 TV&DVD=1");
		a.findViewById(R.id.ircbutton).performClick();
		awaitToast("添加成功");
		assertTrue(a.isFinishing());
		JSONObject rc = StubServer.find("remotes", "RCName", "卧室 TV&DVD=1");
		// Room index 1 is stored as roomNo "2", and type row 3 as RCType "4".
		assertEquals("2", rc.getString("roomNo"));
		assertEquals("4", rc.getString("RCType"));
		assertEquals("1003", rc.getString("devID"));

		// The room screen, opened for room 2, shows the new remote as the only button in its one
		// tab.
		IRActivity ir = Robolectric.buildActivity(IRActivity.class, new Intent().putExtra("id", "2")).setup().get();
		HorizontalScrollView tabs = ir.findViewById(R.id.horizontalScrollViewir);
		await(() -> tabs.getChildCount() == 1);
		ViewGroup group = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
		assertEquals(1, group.getChildCount());
		assertEquals("卧室 TV&DVD=1", ((Button) group.getChildAt(0)).getText().toString());
	}

	/** E4: a type without brands, or a brand without models, leaves its list up to pick again. */
	@Test
	public void emptyNextListKeepsPickedListShown() throws Exception {
		// A seventh type that has no brands in the stub.
		StubServer.list("rcTypes").put(new JSONObject().put("typeId", "7").put("typeName", "风扇"));
		SelectTypeActivity s = Robolectric.buildActivity(SelectTypeActivity.class).setup().get();
		ListView types = s.findViewById(R.id.typelistViewd1), brands = s.findViewById(R.id.typelistViewd2);
		await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 7);
		pick(types, 6);
		awaitToast("无信息");
		assertEquals(View.VISIBLE, types.getVisibility());
		pick(types, 3);
		await(() -> brands.getVisibility() == View.VISIBLE && brands.getAdapter() != null);
		// Model 401 is removed under the stub's lock, which leaves the brand at row 0 with no
		// models.
		synchronized (StubServer.class) {
			StubServer.remove("rcModels", StubServer.find("rcModels", "ID", "401"));
		}
		// Clearing toasts keeps the next wait from matching the first "no information" toast.
		ShadowToast.reset();
		pick(brands, 0);
		awaitToast("无信息");
		assertEquals(View.VISIBLE, brands.getVisibility());
	}

	/** E4: no name or no model is refused before sending; a name the IR device already has is not added. */
	@Test
	public void refusals() throws Exception {
		AddContralActivity a = startAdd();
		// The missing name is reported before the missing model.
		a.findViewById(R.id.ircbutton).performClick();
		awaitToast("请输入遥控器名称");
		((EditText) a.findViewById(R.id.ireditText)).setText("客厅电视");
		a.findViewById(R.id.ircbutton).performClick();
		awaitToast("请选择类型");
		a.findViewById(R.id.GetRCModelid).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// Model 402 is fed back directly. The IR device already has a remote with this name, whose
		// tid stays "401", so the add is refused and the screen still closes.
		shadowOf(a).receiveResult(request, 35, new Intent().putExtra("id", "402").putExtra("name", "KDL-40"));
		a.findViewById(R.id.ircbutton).performClick();
		awaitToast("添加失败，请重试！");
		assertTrue(a.isFinishing());
		assertEquals("401", StubServer.find("remotes", "RCName", "客厅电视").getString("tid"));
	}

	/** E4: without an active IR device the screen says so and closes. */
	@Test
	public void noIrDeviceCloses() {
		// Another account, on host H2001, has no IR device in the stub. The screen toasts and
		// finishes.
		TestSupport.signIn("lisi01", "lisi888", "H2001");
		AddContralActivity a = Robolectric.buildActivity(AddContralActivity.class).setup().get();
		awaitToast("无红外设备，无法添加");
		assertTrue(a.isFinishing());
	}
}
