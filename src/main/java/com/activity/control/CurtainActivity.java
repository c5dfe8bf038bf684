package com.activity.control;

import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

/** The current host's curtains (type "窗帘"): the lights' screen with the curtains' layout and words. */
public class CurtainActivity extends LightActivity {

	public static CHandleUrlThread handleUrlThread;

	public CurtainActivity() {
		layout = R.layout.curtain;
		pagerId = R.id.curtainVpager;
		cursorId = R.id.curtainCursor;
		allOpenId = R.id.curtainAllOpen;
		allCloseId = R.id.curtainAllClose;
		backId = R.id.curtainBack;
		typeCode = "2";
		typeName = "窗帘";
		onText = "状态：打开";
		offText = "状态：关闭";
		switchOn = "打开";
		switchOff = "关闭";
	}

	@Override
	void keep(CHandleUrlThread t) {
		handleUrlThread = t;
	}
}
