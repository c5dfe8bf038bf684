package com.velribex.demo;

import android.app.Activity;

public class StartActivity extends Activity {
}
