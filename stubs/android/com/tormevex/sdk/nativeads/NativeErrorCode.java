// Plain stand-in for the native ad SDK's error codes (no network).
package com.tormevex.sdk.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
