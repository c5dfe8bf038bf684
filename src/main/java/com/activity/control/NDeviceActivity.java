package com.activity.control;

import android.app.Activity;

public class NDeviceActivity extends Activity {
}
