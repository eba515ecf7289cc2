/*
 * Reads an Apache HttpClient response body into a String, decoding it with the charset named in
 * Content-Type or else HTTP.DEFAULT_CONTENT_CHARSET. getResponseBody is the entry point. It
 * returns null after an IOException, first asking the entity to release its content. A null entity
 * raises IllegalArgumentException to the caller.
 */
package com.welrotix.socialapp.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.protocol.HTTP;

public class ResponseBodyReader {

	private static String readEntity(HttpEntity entity) throws IOException, ParseException {
		if (entity == null)
			throw new IllegalArgumentException("HTTP entity may not be null");

		String result = null;
		InputStream instream = entity.getContent();
		if (instream == null) {
			return "";
		}

		// getContentLength is -1 when the length is unknown, so only a declared length above
		// Integer.MAX_VALUE is refused.
		if (entity.getContentLength() > Integer.MAX_VALUE) {
			instream.close();
			throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
		}

		String charset = getCharset(entity);
		if (charset == null) {
			charset = HTTP.DEFAULT_CONTENT_CHARSET;
		}

		// Closing the reader also closes the content stream, even when a read fails.
		try (Reader reader = new InputStreamReader(instream, charset)) {
			StringBuilder buffer = new StringBuilder();
			char[] tmp = new char[1024];
			int l;

			// Reads 1024 chars at a time until read returns -1.
			while ((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
			result = buffer.toString();
		}

		return result;
	}

	private static String getCharset(HttpEntity entity) {
		if (entity == null)
			throw new IllegalArgumentException("HTTP entity may not be null");

		String charset = null;
		if (entity.getContentType() != null) {
			// Only the first header element is checked, so "text/html; charset=UTF-8" yields
			// "UTF-8".
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		return charset;
	}

	public static String getResponseBody(HttpResponse response) {
		String response_text = null;
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			response_text = readEntity(entity);

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// consumeContent releases the entity's content; any error from it is ignored and null
			// is returned.
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e1) {
				}
			}
		}
		return response_text;
	}
}
