package com.cyretro.homeContrl;

import android.app.Activity;

public class ADActivity extends Activity {
}
