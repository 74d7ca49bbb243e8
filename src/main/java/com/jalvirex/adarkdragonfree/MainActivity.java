/*
 * Minimal activity whose onCreate publishes the latest created instance in a static field for
 * other code.
 */
package com.jalvirex.adarkdragonfree;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
