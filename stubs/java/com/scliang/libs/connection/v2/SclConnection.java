// Replacement for the maker's own connection library (not served): runs the appended Requests
// one after another over HTTP on a worker thread and posts their callbacks to each request's Handler.
package com.scliang.libs.connection.v2;

import android.os.Handler;
import android.os.Looper;

import com.scliang.libs.util.SclHttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Appending a request starts one daemon worker if none is running. The worker polls the queue
 * until it is empty, then clears itself under the same lock, so a later append starts a new
 * worker. Each task posts its start, runs a GET with the params joined to the url as a query, and
 * then posts either the body or the exception text. A null handler means the main thread.
 */
public class SclConnection {

	private int mTimeout;
	private final LinkedList<RequestTask> mTasks = new LinkedList<RequestTask>();
	private Thread mWorker;

	/**
	 * @param timeout connect and read timeout in milliseconds
	 */
	public SclConnection(int timeout) {
		mTimeout = timeout;
	}

	public void appendRequest(Request request) {
		synchronized (mTasks) {
			mTasks.add(new RequestTask(request));
			if (mWorker == null) {
				mWorker = new Thread(new Runnable() {
					public void run() {
						runTasks();
					}
				}, "SclConnection");
				mWorker.setDaemon(true);
				mWorker.start();
			}
		}
	}

	private void runTasks() {
		while (true) {
			RequestTask task;
			synchronized (mTasks) {
				task = mTasks.poll();
				if (task == null) {
					mWorker = null;
					return;
				}
			}
			task.run();
		}
	}

	private String execute(Request request) throws IOException {
		String url = request.getUrl();
		String params = request.getParams();
		if (params != null && params.length() > 0) {
			url += (url.indexOf('?') >= 0 ? "&" : "?") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(mTimeout);
			conn.setReadTimeout(mTimeout);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				return SclHttpUtil.streamToString(in, conn.getContentEncoding(), conn.getContentType());
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * One queued request while it runs; handed to the request's callbacks.
	 */
	public class RequestTask implements Runnable {

		private Request mRequest;

		RequestTask(Request request) {
			mRequest = request;
		}

		public void run() {
			Handler handler = mRequest.getHandler();
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			handler.post(new Runnable() {
				public void run() {
					mRequest.onRequestStarted(RequestTask.this);
				}
			});
			String result = null;
			String error = null;
			try {
				result = execute(mRequest);
			} catch (Exception e) {
				error = e.toString();
			}
			final String body = result;
			final String message = error;
			handler.post(new Runnable() {
				public void run() {
					if (message == null) {
						mRequest.onRequestSccessful(RequestTask.this, body);
					} else {
						mRequest.onRequestError(RequestTask.this, message);
					}
				}
			});
		}
	}
}
