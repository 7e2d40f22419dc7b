/*
 * An empty Activity subclass that declares no members of its own.
 */
package com.tormevex.base;

import android.app.Activity;

public class ETActivity extends Activity {
}
