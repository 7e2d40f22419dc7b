/*
 * Turns a response body into a result object; a null return counts as failure in handleBackground.
 */
package com.tormevex.base.http;

public interface IHttpJsonConvert {
    Object convert(String data);
}
