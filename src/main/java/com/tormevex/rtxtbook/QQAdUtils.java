/*
 * Loads Tencent native express ads straight into a set of containers, without caching. Each
 * populateQQAd call builds a new QQForwardingNativeAd that asks for one ad per container. Its
 * onADLoaded puts the i-th ad in the i-th container, and onNoAD hides them all. clearAdViews is
 * shared with QQAdMgr, so both paths destroy an old ad view before replacing it.
 */
package com.tormevex.rtxtbook;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class QQAdUtils {

    /**
     * appId is the string handed to NativeExpressAD ahead of posId; QQAdMgr passes its adType in
     * this slot.
     */
    public static void populateQQAd(Context context, ViewGroup[] containers, String posId, String appId, int i, int i2) {

        QQForwardingNativeAd nativeAd = new QQForwardingNativeAd(context,appId,posId,containers,i,i2);
        nativeAd.loadAd();

    }

    /**
     * Destroys the ad views an earlier call left in the container, then empties it.
     */
    static void clearAdViews(ViewGroup container) {
        // Destroys only children that are NativeExpressADView; removeAllViews then drops every
        // child, ad or not.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof NativeExpressADView) {
                ((NativeExpressADView) container.getChildAt(i)).destroy();
            }
        }
        container.removeAllViews();
    }

    /**
     * One instance serves one call: it holds the target containers and remembers the views it
     * placed, so it can destroy them if it gets another onADLoaded.
     */
    static class QQForwardingNativeAd implements NativeExpressAD.NativeExpressADListener{

        private List<NativeExpressADView> nativeExpressADViews = new ArrayList<>();

        private final Context mContext;
        private final String mAppId;
        private final String mPosId;
        private final ViewGroup[] mContainers;
        private NativeExpressAD nativeExpressAD;

        public QQForwardingNativeAd(Context context, String appId, String posId, ViewGroup[] containers, int width, int height) {
            mContext = context.getApplicationContext();
            mAppId = appId;
            mPosId = posId;
            mContainers = containers;

            ADSize adSize = new ADSize(width,height);
            nativeExpressAD = new NativeExpressAD(mContext,adSize,mAppId,mPosId,this);

        }

        void loadAd(){
            // Example: three containers request three ads; the SDK may return fewer.
            nativeExpressAD.loadAD(mContainers.length);

        }

        @Override
        public void onNoAD(AdError adError) {
            // Every container is hidden, including any that still shows an earlier ad.
            for (ViewGroup viewGroup : mContainers){
                viewGroup.setVisibility(View.GONE);
            }
        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad","onADClicked:" + nativeExpressADView);
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad","onADClosed: " + nativeExpressADView);
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad","onADExposure: " + nativeExpressADView);
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad","onADLeftApplication: " + nativeExpressADView);
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            Log.i("qqexpressad","onADLoaded: " + list.size());

            // Views this instance placed on an earlier load are destroyed before the new ones go
            // in; on the first load the list is empty.
            for (NativeExpressADView adView : nativeExpressADViews){

                if (adView != null){
                    adView.destroy();
                }
            }

            // Only containers that will get an ad are made visible: with three containers and two
            // ads, containers 0 and 1 are shown and container 2 keeps its old visibility and
            // content.
            for(int i=0;i<mContainers.length && i<list.size();i++){
                ViewGroup viewGroup = mContainers[i];
                if (viewGroup.getVisibility() != View.VISIBLE){
                    viewGroup.setVisibility(View.VISIBLE);
                }
            }

            nativeExpressADViews.clear();


            // The i-th ad replaces whatever the i-th container held, so one ad stays per container.
            for (int i=0;i<mContainers.length && i<list.size();i++){
                ViewGroup viewGroup = mContainers[i];
                NativeExpressADView adView = list.get(i);
                nativeExpressADViews.add(adView);

                // Clearing per container also destroys ad views left there by other calls, such as
                // QQAdMgr's.
                clearAdViews(viewGroup);
                viewGroup.addView(adView);
                adView.render();
            }
        }

        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad","onADOpenOverlay: " + nativeExpressADView);
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad","onRenderFail: " + nativeExpressADView);
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            Log.i("qqexpressad","onRenderSuccess: " + nativeExpressADView);
        }
    }
}
