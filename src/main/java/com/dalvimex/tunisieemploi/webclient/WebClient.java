/*
 * Sends one request built from a url and name-value pairs, and keeps the reply text for
 * getStringResponse. execute encodes the pairs once and puts them after "?" for a GET or in the
 * body for a POST. It applies the timeouts from Constants and reads the body only on HTTP 200.
 * Each call first resets the stored reply, so a failed call leaves null rather than the previous
 * reply.
 */
package com.dalvimex.tunisieemploi.webclient;

import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.utils.Functions;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * One blocking request to the app's web server: a GET with the parameters in the query string,
 * or a POST with them form-url-encoded. Call it off the UI thread.
 */
public class WebClient {
	private String url;
	private ArrayList<NameValuePair> params;
	private String response;

	public WebClient(String url, ArrayList<NameValuePair> params) {
		this.url = url;
		this.params = params;
	}

	/**
	 * Sends the request with Constants.HTTP_METHOD_GET (0) or HTTP_METHOD_POST (1) and keeps the
	 * body of a 200 reply; any failure leaves the response null.
	 */
	public void execute(int method) {
		response = null;
		HttpURLConnection connection = null;
		try {
			String query = encode(params);
			boolean post = method == Constants.HTTP_METHOD_POST;
			// A GET with no pairs keeps the url as given, with no trailing "?". Any method value
			// other than POST is sent as the default GET.
			URL target = new URL(post || query.length() == 0 ? url : url + "?" + query);
			connection = (HttpURLConnection) target.openConnection();
			connection.setConnectTimeout(Constants.CLIENT_TIME_OUT.CONNECTION_TIME_OUT);
			connection.setReadTimeout(Constants.CLIENT_TIME_OUT.SOCKET_TIME_OUT);
			if (post) {
				byte[] body = query.getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// This is the byte length, not the character count: "é" takes two bytes in UTF-8,
				// and a length that does not match the body makes the write fail.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any other status, such as 404 or 500, leaves the reply null without reading the
			// error body.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				response = Functions.convertStreamToString(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// Runs on success, on failure and on a non-200 status alike, so every call
				// releases its connection.
				connection.disconnect();
			}
		}
	}

	/**
	 * For example, pairs (q, "a b") and (p, null) give "q=a+b&p=", and a null list gives "", which
	 * execute treats as having no query.
	 */
	private static String encode(ArrayList<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}

	/** The body of the last reply, or null when the request failed. */
	public String getStringResponse() {
		return response;
	}
}
