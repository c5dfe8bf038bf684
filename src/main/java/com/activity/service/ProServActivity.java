package com.activity.service;

import android.app.Activity;

public class ProServActivity extends Activity {
}
