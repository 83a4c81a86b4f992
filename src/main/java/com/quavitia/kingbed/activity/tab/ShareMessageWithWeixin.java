/*
 * Builds a WeChat webpage message from a title, a description, a link and an optional thumbnail,
 * sends it through the given IWXAPI and returns whatever sendReq returns.
 */
package com.quavitia.kingbed.activity.tab;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 
 * @ClassName ShareMessageWithWeixin
 * 
 * @Description 分享到微信：网页消息（标题、缩略图、描述、链接）
 * 
 */
public class ShareMessageWithWeixin {
	/**
	 * Thumbnails are scaled to THUMB_SIZE by THUMB_SIZE pixels whatever their aspect ratio, e.g. a
	 * 300x200 bitmap becomes 100x100.
	 */
	private static final int THUMB_SIZE = 100;//微信缩略图边长

	/**
	 * 方法：把网页消息发给微信
	 */
	public boolean sendMessge(IWXAPI api, String title, Bitmap thumb, String description, String webUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" plus the current time in milliseconds, so requests made
		// in different milliseconds get distinct ids.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		return api.sendReq(req);
	}
}
