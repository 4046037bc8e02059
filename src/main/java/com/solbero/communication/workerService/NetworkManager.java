package com.solbero.communication.workerService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.facebook.android.FacebookError;

import java.util.Collections;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Receiver for worker broadcasts. Each response is dispatched on a background HandlerThread to the
 * listener registered for its request type.
 */
public class NetworkManager extends BroadcastReceiver {
	public static final String REQUEST_EXTRA 				= "request_extra";
	public static final String RESPONSE_EXTRA 				= "response_extra";
	
	public static final int REQUEST_STATUS_NO_CONNECTIVITY = 0;
	
	/** a custom intent which we will use to send broadcasts to and from the service **/
	public static final String COMM_SERVICE_INTENT_ACTION 	= "com.solbero.NETWORK_ACTION";

	private TreeMap<Integer, CommunicationsListener > mListeners;
	private Handler mResponseHandler;
	/** singleton reference. there should only be one instance of connection manager **/
	private static NetworkManager sInstance;
	
	private static final String THREAD_TAG = "Network Manager response handler";
	
	private void init() {
		// Listener callbacks run on this background thread, not the main thread, so any view
		// updates must be posted to the UI thread.
		HandlerThread thread = new HandlerThread(THREAD_TAG, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mResponseHandler = new ResponseHandler(thread.getLooper());
	}
	
	/**
	 * init runs inside the synchronized block, so the response handler exists before any caller
	 * gets the instance.
	 */
	public static synchronized NetworkManager getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkManager();
			sInstance.init();
		}
		return sInstance;
	}
	
	public synchronized void addListener(CommunicationsListener listener, int requestType) {
		if (listener != null) {
			if (mListeners == null) {
				mListeners = new TreeMap<Integer, CommunicationsListener>();
			}
			
			// One listener per request type. Registering another for the same type replaces the
			// previous one.
			mListeners.put(new Integer(requestType), listener);
		}
	}
	
	/**
	 * A listener registered under several request types is removed from all of them.
	 */
	public synchronized void removeListener(CommunicationsListener listener) {
		if (mListeners != null) {
			// listeners are stored as values keyed by request type
			mListeners.values().removeAll(Collections.singleton(listener));
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Android may create a fresh receiver for each broadcast. Delegating to the singleton
		// keeps dispatch on one handler and one listener map.
		getInstance().handleIntent(context, intent);
	}
	
	public void handleIntent(Context context, Intent intent) {
		// hand the response over to the response handler thread
		BaseResponse response = intent.getParcelableExtra(NetworkManager.RESPONSE_EXTRA);
		Message msg = mResponseHandler.obtainMessage();
		msg.obj = response;
		mResponseHandler.sendMessage(msg);
	}
	
	public void sendRequest(BaseRequest request, Context context) {
		Intent intent = new Intent();
        intent.setClass(context, WorkerService.class);
        intent.putExtra(NetworkManager.REQUEST_EXTRA, request);
        
        // WorkerService is an IntentService, so requests run one at a time in the order they were
        // sent.
        context.startService(intent);
	}

	/**
	 * 
	 * This class dispatches each response to the listener registered for its request type.
	 * A status of 200 goes to onResponseReceived, any other status to onError.
	 *
	 */
	private class ResponseHandler extends Handler {

		public ResponseHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseResponse response = (BaseResponse) msg.obj;
			
			if (mListeners != null) {
				// If no listener is registered for this request type, the response is dropped.
				CommunicationsListener listener;
				synchronized (NetworkManager.this) {
					listener = mListeners.get(response.mRequestType);
				}
				if (listener != null) {
						
		            // Only 200 counts as success. Exceptions thrown by onResponseReceived are
		            // printed, and onError is not called for them.
		            if(response.mStatusCode == 200){
		            	try {
		            		listener.onResponseReceived(response);
		            	} catch(FacebookError e) {
		            		e.printStackTrace();
		            	} catch (JSONException e) {
		            		e.printStackTrace();
		            	}
		            }
		            else
		            {
		            	listener.onError(response);
		            }
				}
			}
		}
		
	}
	
	
	
	
	/**
	 * 
	 * Implemented by objects which listen to responses from workers
	 *
	 */
	public interface CommunicationsListener {
		public void onResponseReceived(BaseResponse response) throws FacebookError, JSONException;
		public void onError(BaseResponse response);
	}

}
