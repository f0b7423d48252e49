package com.pelvivel.tpms;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's AppCompat activity base.
 */
public class BaseActivity extends AppCompatActivity {
}
