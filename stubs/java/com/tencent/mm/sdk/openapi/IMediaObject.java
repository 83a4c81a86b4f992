// Stand-in for the WeChat SDK's IMediaObject: the content a WXMediaMessage carries.
package com.tencent.mm.sdk.openapi;

/**
 * A marker interface with no methods.
 */
public interface IMediaObject {
}
