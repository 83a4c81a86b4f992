// Replacement for the maker's own HTTP utility (not served): reads a response body, plain or gzip.
package com.scliang.libs.util;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * httpEntityToString takes the encoding and type headers from the entity and hands the stream to
 * streamToString. A null entity or stream gives null, and the whole body is held in memory.
 */
public class SclHttpUtil {

	public static String httpEntityToString(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		Header encoding = entity.getContentEncoding();
		Header type = entity.getContentType();
		InputStream in = entity.getContent();
		try {
			return streamToString(in, encoding == null ? null : encoding.getValue(), type == null ? null : type.getValue());
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the stream to its end. It is unzipped when the encoding names gzip or the data starts with
	 * the gzip magic bytes; the charset comes from the content type, else UTF-8.
	 */
	public static String streamToString(InputStream in, String contentEncoding, String contentType) throws IOException {
		if (in == null) {
			return null;
		}
		BufferedInputStream bin = new BufferedInputStream(in);
		bin.mark(2);
		int b1 = bin.read();
		int b2 = bin.read();
		bin.reset();
		InputStream data = bin;
		if ((contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) || (b1 == 0x1f && b2 == 0x8b)) {
			data = new GZIPInputStream(bin);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = data.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		String charset = "UTF-8";
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				charset = contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
			}
		}
		return out.toString(charset);
	}
}
