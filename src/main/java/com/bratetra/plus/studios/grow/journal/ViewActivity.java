/*
 * Declares an activity with no behaviour beyond the Activity base class.
 */
package com.bratetra.plus.studios.grow.journal;

import android.app.Activity;

public class ViewActivity extends Activity {
}
