/*
 * Posts one getPage request and feeds the answer to the GetPageRequest given. It blocks the
 * calling thread until the whole answer is read, so it must not run on Android's main thread.
 */
package com.arellomobile.android.push.request;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

	private static final String BASE_URL = "http://api.pushwoosh.com/json/";

	// Posts the parameters as JSON to the push service and hands its answer
	// to the request; an error answer or no connection throws
	public static void sendRequestSync(Context context,
			Map<String, Object> params, GetPageRequest request)
			throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL
				+ "getPage").openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			// The map becomes one JSON object; for GetPageRequest its keys are application and
			// page.
			out.write(new JSONObject(params).toString().getBytes("UTF-8"));
			out.close();

			// The status is checked before reading because getInputStream throws on error statuses
			// without giving the code.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Push service answered "
						+ connection.getResponseCode());
			}
			// \\A matches only at the start of input, so next() returns the whole body as one
			// token.
			Scanner answer = new Scanner(connection.getInputStream(), "UTF-8")
					.useDelimiter("\\A");
			request.parseResponse(new JSONObject(answer.next()));
		} finally {
			connection.disconnect();
		}
	}
}
