/*
 * Reads the whole body at a URL and parses it as a UTF-8 JSON array. Any IOException is logged and
 * gives an empty array, while text that is not an array throws JSONException to the caller.
 */
package com.zenbeza.storyofend;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a URL and parses the answer as a JSON array. A failed connection gives an empty array.
 */
public class RestJsonClient {

	public JSONArray connect(String url) throws JSONException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream input = connection.getInputStream();
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				body.write(data, 0, count);
			}
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			Log.e("ERROR: ", "error: " + e.getMessage(), e);
			return new JSONArray();
		}
		// Decoding only after the last read keeps a UTF-8 character that is split across two
		// 1024-byte chunks intact.
		return new JSONArray(new String(body.toByteArray(), StandardCharsets.UTF_8));
	}
}
