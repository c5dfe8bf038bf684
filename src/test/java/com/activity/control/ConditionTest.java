package com.activity.control;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** E5: ConditionActivity (six keys: tap sends, long press learns) and StudyConditionActivity (learn five TV keys). */
@RunWith(RobolectricTestRunner.class)
public class ConditionTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	static JSONObject learned(String key) {
		try {
			return StubServer.find("learnedKeys", "valueName", key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** E5: an unlearned key is refused by the device; a long press learns it (and sends nothing); a tap then sends it. */
	@Test
	public void longPressLearnsThenTapSends() throws Exception {
		ConditionActivity a = Robolectric.buildActivity(ConditionActivity.class).setup().get();
		await(() -> a.hasIrDevice);
		a.findViewById(R.id.imageViewcopen).performClick();
		awaitToast("该按键未学习");
		ScenesTest.longPress(a.findViewById(R.id.buttoncvjia));
		awaitToast("学习\"投影-右\"中");
		await(() -> learned("投影-右") != null);
		awaitToast("操作成功！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, learned("投影-右").getInt("sent"));
		assertEquals("1003", learned("投影-右").getString("devId"));
		ShadowToast.reset();
		a.findViewById(R.id.buttoncvjia).performClick();
		await(() -> learned("投影-右").optInt("sent") == 1);
		awaitToast("操作成功！");
	}

	/** E5: the five TV keys are learned on the first IR device. */
	@Test
	public void studyLearnsFiveKeys() {
		StudyConditionActivity a = Robolectric.buildActivity(StudyConditionActivity.class).setup().get();
		await(() -> a.hasIrDevice);
		int[] keys = { R.id.imageViewopen, R.id.imageViewvjia, R.id.imageViewvjian, R.id.imageViewcjia, R.id.imageViewcjian };
		String[] names = { "开关", "音量加", "音量减", "频道加", "频道减" };
		for (int i = 0; i < keys.length; i++) {
			String name = names[i];
			a.findViewById(keys[i]).performClick();
			await(() -> learned(name) != null);
		}
		awaitToast("学习成功！");
	}

	/** E5: without an IR device both screens say so, and a key sends nothing. */
	@Test
	public void noIrDevice() throws Exception {
		TestSupport.signIn("lisi01", "lisi888", "H2001");
		ConditionActivity c = Robolectric.buildActivity(ConditionActivity.class).setup().get();
		awaitToast("无红外设备，无法学习");
		ShadowToast.reset();
		StudyConditionActivity s = Robolectric.buildActivity(StudyConditionActivity.class).setup().get();
		awaitToast("无红外设备，无法学习");
		ShadowToast.reset();
		s.findViewById(R.id.imageViewopen).performClick();
		c.findViewById(R.id.imageViewplay).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		awaitToast("无红外设备，无法学习");
		assertEquals(0, StubServer.list("learnedKeys").length());
	}
}
