package com.cyretro.homeContrl;

import android.app.Activity;

public class WebviewActivity extends Activity {
}
