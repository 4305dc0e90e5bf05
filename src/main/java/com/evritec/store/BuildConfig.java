package com.evritec.store;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
