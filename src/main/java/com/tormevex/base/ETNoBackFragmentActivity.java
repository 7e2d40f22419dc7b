/*
 * An empty FragmentActivity subclass that declares no members of its own.
 */
package com.tormevex.base;

import android.support.v4.app.FragmentActivity;

public class ETNoBackFragmentActivity extends FragmentActivity {
}
