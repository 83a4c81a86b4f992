// Stand-in for the Umeng update SDK's listener for the end of an update download (0 failed, 1 done).
package com.umeng.update;

/**
 * A single end-of-download callback.
 */
public interface UmengDownloadListener {

	void OnDownloadEnd(int result);
}
