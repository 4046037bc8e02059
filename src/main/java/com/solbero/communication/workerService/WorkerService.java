package com.solbero.communication.workerService;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.solbero.utils.LogTag;

/**
 * Runs each BaseRequest on the IntentService worker thread: onStart, doRequest, then onFinish. The
 * returned intent is broadcast back to NetworkManager.
 */
public class WorkerService extends IntentService {
	private static final String TAG = "WORKER_SERVICE";
	private static final String SERVICE_NAME 	= "Worker Service";

	/**
	 * Android instantiates the service through this no-argument constructor.
	 */
	public WorkerService() {		
		super(SERVICE_NAME);
	}
	
	public WorkerService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		BaseRequest req = intent.getParcelableExtra(NetworkManager.REQUEST_EXTRA);
		Log.v(TAG, "Handling request: " + req);
		// let the extras bundle load the app's own classes when unparcelling
		req.mExtras.setClassLoader(getClassLoader());
		req.onStart(getApplicationContext());
		
		long startTime = System.currentTimeMillis();
		req.doRequest(getApplicationContext());
		long endTime = System.currentTimeMillis();
		
		// Whole seconds only: integer division turns 1999 ms into 1.
		LogTag.v(TAG, "excecuted request in " + ((endTime - startTime) / 1000));
		
		// call the on finish of this request so it can handle onFinish logic
		Intent retIntent = req.onFinish(getApplicationContext());
		
		// attaching the custom action, then we send it back
		retIntent.setAction(NetworkManager.COMM_SERVICE_INTENT_ACTION);
		// deliver only to receivers within this application
		retIntent.setPackage(getPackageName());
		sendBroadcast(retIntent);
	}
}
