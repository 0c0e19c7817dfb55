package com.cyvetro.alienjailbreak;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
