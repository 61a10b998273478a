package com.soldara.p2pclient;

import android.app.Activity;

/**
 * Base of the login and account screens.
 */
public class BaseActivity extends Activity {
}
