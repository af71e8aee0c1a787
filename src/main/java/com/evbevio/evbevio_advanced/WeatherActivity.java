/*
 * Activity with no layout or behavior of its own.
 */
package com.evbevio.evbevio_advanced;

import android.app.Activity;

public class WeatherActivity extends Activity {

}
