package com.ad;

import android.app.Activity;

public class webadActivity extends Activity {
}
