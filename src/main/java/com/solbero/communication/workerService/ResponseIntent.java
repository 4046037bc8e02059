/*
 * Declares intents that carry a result code, with constants for success (0) and error (-1).
 */
package com.solbero.communication.workerService;

import android.content.Intent;

public abstract class ResponseIntent extends Intent{
	public static int RESPONSE_OK = 0;
	public static int RESPONSE_ERROR = -1;
	
	public abstract int getResultCode();
}
