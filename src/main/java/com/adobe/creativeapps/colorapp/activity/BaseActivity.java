/*
 * Empty base screen that only inherits the support-library FragmentActivity behaviour.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
