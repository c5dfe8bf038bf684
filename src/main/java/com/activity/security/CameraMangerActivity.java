package com.activity.security;

import android.app.Activity;

public class CameraMangerActivity extends Activity {
}
