/*
 * Keeps per-slot queues of preloaded Tencent native express ad views and hands them out to
 * containers. When a queue is empty it falls back to a one-off load through QQAdUtils. Every queue
 * and every loader is keyed by the string adType+posId+pxWidth+pxHeight, so the same posId at two
 * sizes gets separate queues. popShowQQAd shows an ad and then tops the queue up, while
 * prevLoadQQAd only tops it up. Loaders are QQNativeAd instances created once per key and reused;
 * their onADLoaded callback appends the delivered views to the matching queue, where they wait
 * unrendered until popped.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 预先缓存和显示广点通广告
 */
public class QQAdMgr {

    /**
     * Queues of loaded but not yet shown views, oldest first; a key's list is created by the first
     * onADLoaded for that key.
     */
    private static Map<String,List<NativeExpressADView>> qqAdCaches = new ConcurrentHashMap<String,List<NativeExpressADView>>();
    /**
     * Target queue length: a key is refilled while it holds fewer than this many views, and each
     * refill asks the SDK for this many, so a queue holding 2 can reach 5 after one refill.
     */
    private static int cacheNum = 3;
    /**
     * One reusable loader per key, created lazily by replenishCache.
     */
    private static Map<String,QQNativeAd> qqNativeExpressADs = new ConcurrentHashMap<>();


    /**
     * Fills each container in turn through the single-container overload; position and posId land
     * in that overload's posId and adType parameters, in that order.
     */
    public static void populateQQAd(Context context, ViewGroup[] containers, String position, String posId, int i, int i2) {
        for(ViewGroup viewGroup:containers){
            populateQQAd(context,viewGroup,position,posId,i,i2);
        }
    }

    /**
     * 填充一个广告在容器内
     * @param context
     * @param posId
     * @param adType
     * @param pxWidth
     * @param pxHeight
     */
    public static void populateQQAd(Context context, ViewGroup container, String posId, String adType, int pxWidth, int pxHeight) {
        popShowQQAd(context,container,posId,adType,pxWidth,pxHeight);

    }


    /**
     * 检查并补充缓存
     * @param context
     * @param posId
     * @param adType
     * @param pxWidth
     * @param pxHeight
     */
    private static void checkReplenishCache(Context context, String posId, String adType, int pxWidth, int pxHeight) {
        if (isNeedCache(adType,posId,pxWidth,pxHeight)){
            replenishCache(context,posId,adType,pxWidth,pxHeight);
        }
    }

    /**
     * 预读取广告
     * @param context
     * @param posId
     * @param adType
     * @param pxWidth
     * @param pxHeight
     */
    public static void prevLoadQQAd(Context context, String posId, String adType, int pxWidth, int pxHeight) {
        // Refills only when the key's queue is short, so repeated calls on a full queue issue no
        // request, while an empty queue starts a load of cacheNum views.
        if (isNeedCache(adType,posId,pxWidth,pxHeight)){
            replenishCache(context,posId,adType,pxWidth,pxHeight);
        }
    }
    private static boolean isQueueEmpty(String adType, String posId, int pxWidth, int pxHeight) {
        // Example: adType "A", posId "P", 640 by 320 gives the key "AP640320"; the numbers are
        // appended as decimal text.
        String key = adType+posId+pxWidth+pxHeight;
        List<NativeExpressADView> adViews = qqAdCaches.get(key);
        if (adViews == null || adViews.size()<1){
            return true;
        }
        return  false;
    }
    private static boolean isNeedCache(String adType, String posId, int pxWidth, int pxHeight) {
        String key = adType+posId+pxWidth+pxHeight;
        List<NativeExpressADView> adViews = qqAdCaches.get(key);
        // A missing list counts as short, so the first check for any key asks for a refill.
        if (adViews == null || adViews.size() < cacheNum){
            return true;
        }
        return false;
    }

    /**
     * 从等待队列中获取广告
     * @param adType
     * @param posId
     * @param pxWidth
     * @param pxHeight
     * @return
     */
    private static NativeExpressADView popQQAd(String adType, String posId, int pxWidth, int pxHeight) {
        String key = adType+posId+pxWidth+pxHeight;
        List<NativeExpressADView> adViews = qqAdCaches.get(key);
        NativeExpressADView view = null;
        // Takes the head of the list, so views are shown in the order the SDK delivered them.
        if (adViews != null && adViews.size()>=1){
            view = adViews.get(0);
            adViews.remove(0);
            return view;
        }
        return null;
    }

    /**
     * 从缓存中拿出一个显示在页面中
     * @param context
     * @param container
     * @param posId
     * @param adType
     * @param pxWidth
     * @param pxHeight
     */
    public static void popShowQQAd(Context context, ViewGroup container, String posId, String adType, int pxWidth, int pxHeight) {
        // With nothing queued, the container is filled by a fresh QQAdUtils loader, which also
        // hides it if no ad comes back.
        if(isQueueEmpty(adType,posId,pxWidth,pxHeight)){
            QQAdUtils.populateQQAd(context,new ViewGroup[]{container},posId,adType,pxWidth,pxHeight);
        }else{
            NativeExpressADView view = popQQAd(adType,posId,pxWidth,pxHeight);
            if (view != null){
                if (container.getVisibility() != View.VISIBLE){
                    container.setVisibility(View.VISIBLE);
                }
                // Keeps one ad per container: the previous view is destroyed and dropped before the
                // new one is added.
                QQAdUtils.clearAdViews(container);
                container.addView(view);
                // Queued views are rendered only now, after being attached to the container.
                view.render();
            }
        }
        // Runs after the pop on both branches, so the view just taken counts toward the shortfall,
        // and the first request for a key both shows an ad directly and starts filling the queue.
        checkReplenishCache(context,posId,adType,pxWidth,pxHeight);
    }

    /**
     *  重新填充缓存
     * @param context
     * @param posId
     * @param adType
     * @param pxWidth
     * @param pxHeight
     */
    private static void replenishCache(Context context, String posId, String adType, int pxWidth, int pxHeight) {
        // Same key as the cache: each size gets its own loader, which fills that size's cache.
        String key = adType + posId + pxWidth + pxHeight;
        // Reusing the loader means repeated refills for a key go through the same NativeExpressAD
        // object.
        QQNativeAd nativeAd = qqNativeExpressADs.get(key);
        if(nativeAd == null){
            nativeAd = new QQNativeAd(context,adType,posId,pxWidth,pxHeight);
            qqNativeExpressADs.put(key,nativeAd);
        }
        nativeAd.loadAd();
    }

    /**
     * Loader that feeds the cache: unlike the forwarding loader in QQAdUtils, it attaches nothing
     * to the screen and only queues what it receives.
     */
    static class QQNativeAd implements NativeExpressAD.NativeExpressADListener{

        private final Context mContext;
        private final String mAppId;
        private final String mPosId;
        private final int mWidth;
        private final int mHeight;
        private NativeExpressAD nativeExpressAD;

        public QQNativeAd(Context context, String appId, String posId, int width, int height) {
            // The application context is kept so the static loader map does not hold on to the
            // caller's context.
            mContext = context.getApplicationContext();
            mAppId = appId;
            mPosId = posId;
            mWidth = width;
            mHeight = height;

            ADSize adSize = new ADSize(mWidth,mHeight);
            nativeExpressAD = new NativeExpressAD(mContext,adSize,mAppId,mPosId,this);

        }

        void loadAd(){
            nativeExpressAD.loadAD(cacheNum);

        }

        /**
         * No ads leaves the queue unchanged; the next isNeedCache check for this key will trigger
         * another load.
         */
        @Override
        public void onNoAD(AdError adError) {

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
            // Built in the same order as the manager's key; mAppId holds the adType the manager
            // passed in, so the views land in the queue popQQAd reads.
            String key = mAppId + mPosId+mWidth+mHeight;

            List<NativeExpressADView> qqAds = qqAdCaches.get(key);
            if (qqAds == null){
                qqAds = new ArrayList<>();
                qqAdCaches.put(key,qqAds);
            }

            // Appends the whole batch, even past cacheNum.
            qqAds.addAll(list);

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
