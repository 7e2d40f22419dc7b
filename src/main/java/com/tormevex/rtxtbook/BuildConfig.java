package com.tormevex.rtxtbook;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
