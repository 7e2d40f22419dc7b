/*
 * Callback that receives the request's data object with either a converted result or a failure
 * message.
 */
package com.tormevex.base.http;

public interface HttpModuleHandleListener {
    void onComplete(Object requestArgument, Object result);

    void onFail(Object requestArgument, String message);
}
