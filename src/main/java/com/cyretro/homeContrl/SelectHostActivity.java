package com.cyretro.homeContrl;

import android.app.Activity;

public class SelectHostActivity extends Activity {
}
