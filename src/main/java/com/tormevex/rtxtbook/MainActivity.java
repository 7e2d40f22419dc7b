/*
 * Splash screen that requests one native ad. It either shows the ad's image itself or, when the
 * ad's "redirect" extra is "qq", hands display to the SplashAD SDK using the extras' appId and
 * posId. A one-second Timer drives a skip-button countdown. Timeout, skip, image click, ad
 * failure, SDK tick or dismissal, or having no network all end in loginFoward, which runs only
 * once. On startType 0 it opens the home screen; on startType 1 it just finishes.
 */
package com.tormevex.rtxtbook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.DeviceUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNative.TataNativeListener;
import com.tormevex.stat.a.d;
import com.tormevex.tbook.online.SlotConfig;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ETActivity  implements SplashADListener{

	ImageView mainimage;
	NativeResponse ad;
	TextView jumpBtn;
	private TataNative tataNative;
	Timer timer;
	Handler mHandler = new Handler();
	/**
	 * Set in onPause and cleared in onResume; onADTick only forwards while the screen is visible.
	 */
	private boolean isPause = false;
	private boolean isJump = false;
	/**
	 * Base time for the 5-second countdown in refreshTimes; it is reset when an ad loads, so the
	 * full time counts from display.
	 */
	long startTime = 0;
	/**
	 * Default skip-button prefix; the ad's non-empty "jumpbtn" extra replaces it.
	 */
	String prefixJumpText = "跳过广告";
	private int startType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.a();
		super.onCreate( savedInstanceState );

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		startType = getIntent().getIntExtra("startType", 0);

		mainimage = (ImageView) findViewById(R.id.mainimage);
		jumpBtn = (TextView) findViewById(R.id.jumpBtn);

		tataNative = new TataNative(MainActivity.this, SlotConfig.SPLASH_SLOT_KEY, new TataNativeListener() {
			@Override
			public void onNativeLoad(NativeResponse nativeShowResponse) {
				ad=nativeShowResponse;

				// The activity may already be finishing, from timeout or no network, by the time
				// the ad arrives.
				if(mainimage != null && !isFinishing()) {
					String jumpbtn = (String) ad.getExtra("jumpbtn");
					if(!TextUtils.isEmpty(jumpbtn)) {
						prefixJumpText = jumpbtn;
					}

					refreshTimes();

					String redirect = (String) ad.getExtra("redirect");
					if("qq".equalsIgnoreCase(redirect)) {
						String appId = (String)ad.getExtra("appId");
						String posId = (String)ad.getExtra("posId");

						startTime = System.currentTimeMillis();
						fetchSplashAD(MainActivity.this, (ViewGroup) findViewById(R.id.adContainer), jumpBtn,
								appId, posId, MainActivity.this, 0);
						// Once this is true, refreshTimes stops counting down and timing out; the
						// SDK's onADTick and onADDismissed take over ending the splash.
						isQQAd = true;
					} else {
						ImageManager.bindImage(mainimage, ad.getMainImageUrl());
						jumpBtn.setVisibility(View.VISIBLE);

						startTime = System.currentTimeMillis();
						// Impressions are recorded here only for the self-rendered image path.
						ad.recordImpression(mainimage);
					}
				}
			}

			@Override
			public void onNativeFail(NativeErrorCode reason) {
				// Cancels the timer so refreshTimes cannot also fire, then leaves after a
				// one-second delay.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						timer.cancel();
						loginFoward();
					}
				},1000);
			}

			@Override
			public void onNativeImpression(View view, NativeResponse response) {
			}

			@Override
			public void onNativeClick(View view, NativeResponse response) {
			}
		});

		mainimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored before an ad loads and for SDK ads. Forwarding is triggered
				// first, then the ad's click handling runs.
				if(ad!=null && !isQQAd){
					loginFoward();
					ad.handleClick(mainimage);
				}
			}
		});

		jumpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginFoward();
			}
		});

		isQQAd = false;
		isQQClickJump = false;
		startTime = System.currentTimeMillis();

		getAdPositions();
		fetchAds();

		timer = new Timer();
		// TimerTask runs on a background thread, so each tick posts refreshTimes to the
		// main-thread handler because it updates views.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshTimes();
					}
				});
			}
		}, 0, 1000);

		// Exits at once when offline, or when reopened with startType 1 and no splash slots are
		// configured. The ad and config requests above have already been sent.
		boolean noSplash = AdMgr.getAdMgr().getSplash().size() < 1;
		boolean fromHome = (startType == 1);
		if(!DeviceUtils.isNetworkAvailable(this) || (noSplash && fromHome)) {
			timer.cancel();
			loginFoward();
		}
	}

	boolean isQQAd = false;
	private boolean isQQClickJump = false;
	private long clickTime = 0;

	/**
	 * Computes seconds left as 5 minus whole elapsed seconds (integer division). For example, 2300
	 * ms elapsed gives 5 − 2 = 3. At 5000 ms it gives 0, which cancels the timer and forwards.
	 */
	final void refreshTimes() {
		if(!isQQAd) {
			long tkey = 5;
			int leftt = (int) (tkey - (System.currentTimeMillis() - startTime) / 1000);
			jumpBtn.setText(prefixJumpText + " " + leftt + " ");
			if (leftt <= 0) {
				timer.cancel();
				loginFoward();
			}
		}
	}

	final void fetchSplashAD(Activity activity, final ViewGroup adContainer, final View skipContainer,
							 final String appId, final String posId, final SplashADListener listener,
							 final int fetchDelay) {
		splashAD = new SplashAD(activity, adContainer, skipContainer, appId, posId, listener, fetchDelay);
	}

	private void fetchAds() {
		tataNative.makeRequest();
	}

	private void getAdPositions() {
		AdMgr.getAdMgr().loadAdConfigsFromServer(new HttpModuleHandleListener() {
			@Override
			public void onFail(Object o, String s) {

			}

			@Override
			public void onComplete(Object o, Object o1) {

			}
		});
	}
	
	// 结束启动页，首次启动时跳转主页
	public void loginFoward() {
		// Many callbacks can reach here; isJump ensures the home screen is opened and finish is
		// called at most once.
		if (!isJump) {
			isJump = true;
			// Only a cold launch (startType 0) opens the home screen; startType 1 just finishes
			// and reveals the activity underneath.
			if(startType == 0)
				ForwardHelper.toMain(MainActivity.this);
			MainActivity.this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onDestroy() {
		this.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		timer.cancel();
		super.onDestroy();
	}

	private SplashAD splashAD;

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
		jumpBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onADClicked() {
		Log.i("AD_DEMO", "SplashADClicked");
		// A click does not forward right away; forwarding waits for onResume, or for a tick at
		// least 300 ms after clickTime.
		isQQClickJump = true;
		clickTime = System.currentTimeMillis();
		if(ad != null)
			ad.recordClick(jumpBtn);
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Log.i("AD_DEMO", "SplashADTick "+ millisUntilFinished + "ms");
		// Seconds are rounded, so 1499 ms shows 1 and 1500 ms shows 2.
		jumpBtn.setText(String.format(prefixJumpText+"%d", Math.round(millisUntilFinished / 1000f)));

		long ctime = System.currentTimeMillis();
		long dtime = ctime - clickTime;
		// Forwards when the rounded seconds reach 0 (under 500 ms left) or 300 ms after a click,
		// and only while not paused.
		if((Math.round(millisUntilFinished / 1000f) <= 0
				|| (isQQClickJump && dtime >= 300)) && !isPause) {
			loginFoward();
		}
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		// Dismissal after a click is not forwarded here; onResume forwards when the user returns.
		if(!isQQClickJump)
			loginFoward();
	}

	@Override
	public void onNoAD(AdError adError) {
		Log.i(
				"AD_DEMO",
				String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
						adError.getErrorMsg()));

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				timer.cancel();
				loginFoward();
			}
		},1000);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning after an SDK ad click ends the splash; the flag is cleared so later resumes do
		// not forward again.
		if(isQQClickJump) {
			loginFoward();
			isQQClickJump = false;
		}

		isPause = false;
	}

	@Override
	public boolean onKeyDown(int arg0, KeyEvent arg1) {
		// back and home keys are swallowed on the splash screen
		switch (arg0) {
			case KeyEvent.KEYCODE_BACK:
				return true;

			case KeyEvent.KEYCODE_HOME:
				return true;
		}
		return super.onKeyDown(arg0, arg1);
	}
}
