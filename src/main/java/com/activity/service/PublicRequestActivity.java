package com.activity.service;

import android.app.Activity;

public class PublicRequestActivity extends Activity {
}
