package com.activity.service;

import android.app.Activity;

public class PublishHeartActivity extends Activity {
}
