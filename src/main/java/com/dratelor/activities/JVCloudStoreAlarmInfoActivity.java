package com.dratelor.activities;

import android.app.Activity;

/**
 * Intent target only: its own screen is not part of this code.
 */
public class JVCloudStoreAlarmInfoActivity extends Activity {
}
