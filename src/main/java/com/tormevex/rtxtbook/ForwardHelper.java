/*
 * Static navigation helpers that open the home tab screen, reopen the splash activity with
 * startType 1, or hand a URL to whatever app handles a VIEW intent, using the app's transition
 * animations for in-app screens.
 */
package com.tormevex.rtxtbook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ForwardHelper {
	public static void finish(Activity act){
		// Only sets the exit animation; the caller still has to finish the activity itself.
		act.overridePendingTransition(0, R.anim.activity_close_out_anim);
	}

	public static void toMain(final Activity act){
		Intent it = new Intent(act, Tabhome.class);
		act.startActivity(it);
		act.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
	}


	public static void toStartActivity(final Activity act){
		Intent it = new Intent(act, MainActivity.class);
		// MainActivity reads startType 1 to skip opening the home screen and to exit early when no
		// splash slots are configured.
		it.putExtra("startType", 1);
		act.startActivity(it);
		act.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
	}

	public static void toExternBrowser(Activity act,String url){
		Intent i = new  Intent(); 
		i.setAction("android.intent.action.VIEW");   
		Uri u = Uri.parse(url);   
		i.setData(u); 
		// If no app can handle the URI, startActivity throws ActivityNotFoundException, and
		// nothing here catches it.
		act.startActivity(i);
	}
}
