package com.solbero;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
