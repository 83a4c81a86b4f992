// Replacement for the maker's own image library (not served): a worker that downloads each appended
// image to mPath/mName and then broadcasts that the image with flag mFlag is there.
package com.scliang.libs.image;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * start() runs one daemon worker that takes queued images, downloads each one and broadcasts its
 * flag, inside the app's own package, only when the rename to the target succeeds. Non-200 answers
 * and IO errors are dropped without a broadcast. stop() interrupts the worker and empties the
 * queue. appendImage skips entries that lack a url, path or name, and entries whose path and name
 * are already queued.
 */
public class SclDownloadImageModel {

	public static final String ACTION_DOWNLOADED_FINISH = "com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH";
	public static final String EXTRA_IMAGE_FLAG = "image_flag";

	private static final int TIMEOUT = 10000;

	private Context mContext;
	private Handler mHandler;
	private final LinkedBlockingQueue<Image> mImages = new LinkedBlockingQueue<Image>();
	private Thread mWorker;

	public static class Image {
		public String mFlag;
		public String mName;
		public String mUrl;
		public String mPath;
	}

	public SclDownloadImageModel(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public synchronized void start() {
		if (mWorker != null) {
			return;
		}
		mWorker = new Thread(new Runnable() {
			public void run() {
				try {
					while (!Thread.currentThread().isInterrupted()) {
						Image image = mImages.take();
						if (download(image)) {
							sendFinish(image.mFlag);
						}
					}
				} catch (InterruptedException e) {
					// stop()
				}
			}
		}, "SclDownloadImageModel");
		mWorker.setDaemon(true);
		mWorker.start();
	}

	public synchronized void stop() {
		if (mWorker != null) {
			mWorker.interrupt();
			mWorker = null;
		}
		mImages.clear();
	}

	/**
	 * Queues the image unless the same file is already waiting.
	 */
	public void appendImage(Image image) {
		if (image == null || image.mUrl == null || image.mPath == null || image.mName == null) {
			return;
		}
		synchronized (mImages) {
			for (Image queued : mImages) {
				if (image.mPath.equals(queued.mPath) && image.mName.equals(queued.mName)) {
					return;
				}
			}
			mImages.add(image);
		}
	}

	/**
	 * Writes to a temporary file first, so mPath/mName only exists once the download is complete.
	 */
	private boolean download(Image image) {
		File dir = new File(image.mPath);
		dir.mkdirs();
		File target = new File(dir, image.mName);
		File temp = new File(dir, image.mName + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(image.mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(target);
		} catch (IOException e) {
			return false;
		} finally {
			temp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendFinish(final String flag) {
		mHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(ACTION_DOWNLOADED_FINISH);
				intent.setPackage(mContext.getPackageName());
				intent.putExtra(EXTRA_IMAGE_FLAG, flag);
				mContext.sendBroadcast(intent);
			}
		});
	}
}
