/*
 * Reads and writes settings in one private preferences file and sends form-encoded POST requests
 * to the API. A request's parameters come from the caller's list or, for any other object, from
 * ReflectionUtil, followed by the product pair from fullRequestParams and then the SwUrlGenerator
 * pairs. requestByUrl runs the request on the calling thread and returns the converted result or
 * null. handleRequestBackground gives the request to a DownloadRunnableBackTask and reports the
 * body through an HttpHandleListener; handleBackground converts that body, and handle reposts each
 * outcome to the main looper.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;

import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TTLog;
import com.tormevex.base.util.XiaoYouLog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data managers: one preferences file and the POST requests to the API.
 */
public class SuperDataMan {
    /**
     * The preferences are looked up again on every call, and every getPref/savePref overload and
     * the market-score flag share this one file, so a key must keep one type: SharedPreferences
     * throws ClassCastException when getInt meets a stored String.
     */
    private static SharedPreferences prefs() {
        return ETApplication.getInstance().getSharedPreferences("tbook_config", Context.MODE_PRIVATE);
    }

    public String getPref(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public int getPref(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void savePref(String key, String value) {
        // commit writes synchronously, so the caller waits until the value is stored.
        prefs().edit().putString(key, value).commit();
    }

    public void savePref(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    /**
     * True until a like or hate in the rating dialog calls setToMarketScores.
     */
    public static boolean canToMarketScores() {
        // With no flag stored, the default false makes this true.
        return !prefs().getBoolean("market_scores_stop", false);
    }

    public static void setToMarketScores() {
        prefs().edit().putBoolean("market_scores_stop", true).commit();
    }

    /**
     * Adds the parameters every request carries.
     */
    protected void fullRequestParams(List<NameValuePair> posturls) {
        // This runs after the caller's pairs are copied in, so its pairs follow them in the body;
        // a subclass can override it to add more.
        posturls.add(new BasicNameValuePair("product", UserConfig.product));
    }

    /**
     * Asynchronous POST through handleBackground; the listener is called on the main thread.
     */
    public void handle(String url, Object data, final HttpModuleHandleListener listener, IHttpJsonConvert convert) {
        // Bound to the main looper, so the caller's listener runs on the UI thread whatever thread
        // handleBackground reports from.
        final Handler main = new Handler(Looper.getMainLooper());
        handleBackground(url, data, new HttpModuleHandleListener() {
            @Override
            public void onComplete(final Object requestArgument, final Object result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(requestArgument, result);
                    }
                });
            }

            @Override
            public void onFail(final Object requestArgument, final String message) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(requestArgument, message);
                    }
                });
            }
        }, convert);
    }

    protected Object requestByUrl(String url, Object urlTable, final IHttpJsonConvert convert) {
        // When offline, no request is made and null is returned, the same value a failed request
        // or a null conversion gives.
        boolean status = AndroidUtils.isNetworkConnected(ETApplication.getInstance());

        if (!status) {
            return null;
        }

        EToolLog.d("request url:" + url);

        List<NameValuePair> posturls = new ArrayList<NameValuePair>();
        // A List is taken as name/value pairs without checking its elements; any other object is
        // turned into pairs by ReflectionUtil.
        if (urlTable instanceof List) {
            posturls.addAll((List<NameValuePair>) urlTable);
        } else {
            posturls.addAll(ReflectionUtil.getPostUrlDataByReflect(urlTable));
        }

        fullRequestParams(posturls);

        SwUrlGenerator swUrlGenerator = new SwUrlGenerator(ETApplication.getInstance());
        swUrlGenerator.generateParams();

        posturls.addAll(swUrlGenerator.getValuePairs());

        try {
            HttpPost httpost = new HttpPost(url);
            httpost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            httpost.setEntity(new UrlEncodedFormEntity(posturls));
            url = httpost.getURI().toString();

            AndroidHttpClient httpClient = null;
            try {
                // The client is closed in the finally block only after DownloadResponse has read
                // the whole body into a string, so the result does not depend on the open
                // connection.
                httpClient = HttpClient.getHttpClient();

                HttpResponse response = httpClient
                        .execute(httpost);

                DownloadResponse dh = new DownloadResponse(response);
                if (dh == null) {
                    return null;
                }
                String dataStr = HttpResponses.asResponseString(dh);

                // The conversion's result is returned as is, null included.
                return convert.convert(dataStr);
            } catch (Exception ex) {
                // Failures in execute, in reading the body or in convert all end here and give
                // null.
                TTLog.d("Download task 2 threw an internal exception", ex);
                return null;
            } finally {
                if (httpClient != null) {
                    httpClient.close();
                }
            }
        } catch (Exception e) {
            // Reached when building the request fails, for example when HttpPost rejects the url
            // or the entity cannot be encoded.
            XiaoYouLog.d("fail to fetch data: ", e);
        }

        return null;
    }

    protected void handleBackground(String url, final Object data, final HttpModuleHandleListener listener, final IHttpJsonConvert convert) {
        // data serves both as the parameter source and as the requestArgument handed back to the
        // listener.
        this.handleRequestBackground(url, data, new HttpHandleListener() {

            @Override
            public void onFail(String url, String message) {
                listener.onFail(data, message);
            }

            @Override
            public void onComplete(String url, DownloadResponse result, String dataStr) {
                // A null conversion is reported through onFail with "result is null", so the
                // listener's onComplete never receives null.
                Object rvalue = convert.convert(dataStr);
                if (rvalue != null)
                    listener.onComplete(data, rvalue);
                else
                    listener.onFail(data, "result is null");
            }
        });
    }

    /**
     * 在后台任务中发送POST请求，响应内容交给listener处理
     */
    protected void handleRequestBackground(String url, Object urlTable, final HttpHandleListener listener) {
        boolean status = AndroidUtils.isNetworkConnected(ETApplication.getInstance());

        if (!status) {
            // Offline is reported at once, on the calling thread, with an empty url and message.
            listener.onFail("", "");
            return;
        }

        EToolLog.d("request url:" + url);

        List<NameValuePair> posturls = new ArrayList<NameValuePair>();
        if (urlTable instanceof List) {
            posturls.addAll((List<NameValuePair>) urlTable);
        } else {
            posturls.addAll(ReflectionUtil.getPostUrlDataByReflect(urlTable));
        }

        fullRequestParams(posturls);

        SwUrlGenerator swUrlGenerator = new SwUrlGenerator(ETApplication.getInstance());
        swUrlGenerator.generateParams();

        posturls.addAll(swUrlGenerator.getValuePairs());

        try {
            HttpPost httpost = new HttpPost(url);
            httpost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            httpost.setEntity(new UrlEncodedFormEntity(posturls));

            // The request is sent only once start() is called; a null response is reported as
            // "data is null".
            DownloadRunnableBackTask backtask = new DownloadRunnableBackTask(new DownloadRunnableBackTask.DownloadTaskListener() {

                @Override
                public void onComplete(String url, DownloadResponse response) {

                    if (response == null) {
                        listener.onFail(url, "data is null");
                    } else {
                        String dataStr = HttpResponses.asResponseString(response);
                        listener.onComplete(url, response, dataStr);
                    }
                }
            }, httpost);

            backtask.start();
        } catch (Exception e) {
            XiaoYouLog.d("fail to fetch data: ", e);
            // Reported with the url passed in and the exception's message, which may be null.
            listener.onFail(url, e.getMessage());
        }

    }
}
