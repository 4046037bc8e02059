package com.solbero.utils;

public class Constants {

    /** Milliseconds per day */
    public static final long ONE_DAY_MILLISECS = 86400000;
	
	/** Milliseconds per hour */
    public static final long ONE_HOUR_MILLISECS = 3600000;
}
