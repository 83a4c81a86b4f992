// Stand-in for the Umeng update SDK's UpdateResponse: the answer an update check would carry. The
// stand-in service never answers, so nothing is ever built from it.
package com.umeng.update;

/**
 * An empty class.
 */
public class UpdateResponse {
}
