/*
 * Queues analytics requests, persists them in a cache and replays them to the server on one
 * background thread. Each request passed to SaveRequest is wrapped and submitted to a
 * single-thread executor. The task adds the request to the shared S4MStackData and saves it
 * through CacheManager. When the device is online, it sends cached entries in order until one
 * fails, then saves what remains. The cache object is loaded lazily and locked while it is changed
 * or sent, and stopThread/enableThread decide whether new tasks are queued and run.
 */
package com.dorvarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvarix.api.S4MAnalyticApi;
import com.dorvarix.model.S4MRequest;
import com.dorvarix.model.S4MStackData;
import com.dorvarix.services.S4MAnalyticConstants;
import com.dorvarix.services.S4MAnalyticConstants.Events;
import com.dorvarix.services.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.services.S4MAnalyticConstants.RequestType;
import com.dorvarix.utils.CacheManager;
import com.dorvarix.utils.Logr;
import com.dorvarix.utils.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class manage the process of caching requests
 */
public class S4MCacheProcess {

	/**
	 * Status codes returned by sendRequestToServer; only an HTTP 200 response yields SUCCESS.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = -1;
	/**
	 * Checked by queueRequest before submitting and by each task as it starts, so once set, queued
	 * tasks that have not begun return without caching their request.
	 */
	private boolean stop = false;
	private Context mContext;
	private String mTrackId;
	private LocalEnv mLocalEnv;
	private S4MAnalyticApi trackS4mApi;

	private ExecutorService executorService;
	/**
	 * Cached request stack, loaded lazily by cacheData and used as the lock for every change, send
	 * and save.
	 */
	private S4MStackData data;

	public S4MCacheProcess(Context ctx, String trackId, LocalEnv localEnv, boolean enableHttps) {
		executorService = Executors.newSingleThreadExecutor();
		mContext = ctx;
		this.mTrackId = trackId;
		this.mLocalEnv = localEnv;
		trackS4mApi = new S4MAnalyticApi();
		stop = false;
	}

	/**
	 * Leaves track id and environment null, so every request is rejected with
	 * SESSION_NOT_AVAILABLE until setTrackId and setConfigEnv have both been called.
	 */
	public S4MCacheProcess(Context ctx) {
		this(ctx, null, null, false);
	}

	/**
	 * Method to save request and send it after
	 */
	public void SaveRequest(S4MRequest request, long timestamp) {
		// Save request in cache
		if (request != null) {
			queueRequest(request, timestamp);
		}
	}

	private void queueRequest(S4MRequest request, long timestamp) {
		if (mTrackId != null && mLocalEnv != null) {
			if (!stop && request != null) {
				RequestToLoad p = new RequestToLoad(request, timestamp);
				executorService.submit(new RequestLoader(p));
				// The install flag is committed as soon as the task is submitted, before the
				// request is cached or sent.
				if (request.getType() == Events.install) {
					SharedPreferences prefs = this.mContext.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putBoolean("installdone", true);
					editor.commit();
				}
			}
		} else {
			Logr.e(S4MAnalyticConstants.SESSION_NOT_AVAILABLE);
		}
	}

	/**
	 * Shuts down the executor and stops queuing new requests
	 */
	public synchronized void stopThread() {
		if (executorService != null) {
			// shutdown lets already-queued tasks run, but with stop set each returns at its first
			// check; the stop check in queueRequest keeps new submissions away from the shut-down
			// executor.
			executorService.shutdown();
			stop = true;
			Logr.e("Close Service: status:" + stop);
		}
	}

	public synchronized void enableThread() {
		// A shut-down executor cannot be restarted, so a new single-thread executor replaces it.
		if (executorService.isShutdown()) {
			executorService = Executors.newSingleThreadExecutor();
		}
		stop = false;
	}

	/**
	 * Thread request loader to send all request from cache
	 */
	class RequestLoader implements Runnable {
		private RequestToLoad requestToLoad;

		RequestLoader(RequestToLoad requestToLoad) {
			this.requestToLoad = requestToLoad;
		}

		public void run() {
			try {
				if (stop) return;

				// Caching comes first so the request survives when there is no connection; it
				// stays in the stack and is retried by the next task that finds the device online.
				cacheData(requestToLoad);

				//check internet
				if (!Utils.isInternetOn(mContext)) {
					Logr.e(S4MAnalyticConstants.CNX_NOT_AVAILABLE);
					return;
				}

				if (data != null) {
					synchronized (data) {
						Stack<S4MRequest> listOfRequest = data.getListOfRequest();
						if (listOfRequest != null && listOfRequest.size() > 0) {
							sendCachedRequests(listOfRequest);
						}
						if (mContext != null) {
							// Saved after sending so entries removed by sendCachedRequests also
							// leave the persisted cache; entries left after a failure stay for the
							// next attempt.
							CacheManager.saveObject(mContext, data);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/** Stops the processing of queued requests */
		public synchronized void requestStop() {
			// Sets the outer instance's flag, with the same effect on tasks as stopThread but
			// without shutting down the executor.
			stop = true;
		}
	}

	/**
	 * Class for encapsulating a request
	 */
	private class RequestToLoad {
		public S4MRequest request;

		public RequestToLoad(S4MRequest request, long timestamp) {
			this.request = request;
		}
	}

	/**
	 * Method that saves requests in the cache
	 */
	synchronized void cacheData(RequestToLoad requestToLoad) {
		// get cache data or create new instance if no cache
		if (data == null) data = CacheManager.getObject(mContext);
		// Falls back to an empty stack when nothing was saved; since loading happens only while
		// data is null, storage is read at most once per instance once a stack exists.
		if (data == null) data = new S4MStackData();

		synchronized (data) {
			boolean isAdded = data.addRequest(requestToLoad.request);
			if (isAdded) {
				// Persisted only when addRequest reports the request was added.
				CacheManager.saveObject(mContext, data);
			}
		}
	}

	/**
	 * Uses the track id, environment and https setting stored in the request itself, not this
	 * instance's fields; a null request, a null response or any status other than 200 gives
	 * FAILURE.
	 */
	int sendRequestToServer(S4MRequest request) {
		int status = FAILURE;
		if(request != null) {
			Events eventType = request.getType();
			RequestType requestType = request.getRequestType();
			HashMap<String, String> params = request.getHeadersParams();
			String trackId = request.getTrackId();
			boolean enableHttps = request.isEnableHttps();
			LocalEnv localEnv = request.getLocalEnv();
			if (trackS4mApi == null) trackS4mApi = new S4MAnalyticApi();
			Integer response = trackS4mApi.getTrackingEvent(enableHttps, requestType, eventType, trackId, localEnv, params);

			if (response != null) {
				if (response == HttpURLConnection.HTTP_OK) {
					status = SUCCESS;
				} else {
					Logr.e("Request failure !");
				}
			}
		}else {
			Logr.e("Request failure !");
		}
		return status;
	}

	/**
	 * Sends the cached requests in order, stopping at the first failure
	 **/
	public void sendCachedRequests(Stack<S4MRequest> listOfRequest) {
		// Index 0 is the first element in the Stack's underlying Vector order, so entries are sent
		// from that end. Example: with three entries where the second send fails, the first is
		// removed, the recursion stops, and two remain for the caller to save.
		S4MRequest request = listOfRequest.get(0);

		if (request == null) return;
		int status = sendRequestToServer(request);
		if (status == FAILURE) return; //send failure

		// we continue to send request after the last one
		try {
			if (listOfRequest.size() >= 1) {
				// Removal happens only after a successful send, and each success adds one level of
				// recursion, so depth equals the number of entries sent in this pass.
				listOfRequest.remove(0);
				if (listOfRequest.size() > 0) { //still element to send
					sendCachedRequests(listOfRequest);
				}
			}
		} catch (ArrayIndexOutOfBoundsException out) {
			Logr.e("Exception :" + out.getStackTrace());
		} catch (Exception e) {
			Logr.e("Exception :" + e.getStackTrace());
		}
	}

	public void setTrackId(String TrackId) {
		this.mTrackId = TrackId;
	}

	public void setConfigEnv(LocalEnv ConfigEnv) {
		this.mLocalEnv = ConfigEnv;
	}
}
