/*
 * Sends GET and form-encoded POST requests to the app's server, optionally with a token header,
 * and returns the body as a string. Each url is rewritten by serverUrl before connecting, and
 * readResponse reads the reply. The public methods print any exception and return null, so callers
 * get null both for errors and for non-2xx statuses.
 */
package com.norvono.bolo.webservice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class WebserviceCall {

	public static final String TOKEN_HEADER = "token";

	/**
	 * The url of the app's server for the path and query of the given url:
	 * the hosts written in the activities all stand for that one server.
	 */
	public static URL serverUrl(String url) throws Exception {
		// Trailing slashes are stripped from the server url before appending getFile, which is the
		// path plus the query (for example /list?page=2), so no double slash appears.
		return new URL(WebParams.SERVER_URL.replaceAll("/+$", "") + new URL(url).getFile());
	}

	public String getPostResponse(String url, List<NameValuePair> params) {
		// Same as the token variant, but sends no token header.
		return getPostWithTokenResponse(url, params, null);
	}

	public String getGetResponse(String url, String token) {
		try {
			HttpURLConnection connection = (HttpURLConnection) serverUrl(url).openConnection();
			if (token != null) {
				connection.setRequestProperty(TOKEN_HEADER, token);
			}
			return readResponse(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getPostWithTokenResponse(String url, List<NameValuePair> params, String token) {
		try {
			StringBuilder body = new StringBuilder();
			// Builds name=value pairs joined by '&', with both parts UTF-8 url-encoded. A null
			// value is sent as empty, for example a=1&b=.
			for (NameValuePair param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) serverUrl(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (token != null) {
				connection.setRequestProperty(TOKEN_HEADER, token);
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readResponse(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The body of a successful response, or null. */
	static String readResponse(HttpURLConnection connection) throws Exception {
		// Integer division keeps only the status class. 200 and 204 give 2 and pass; 302 gives 3
		// and 404 gives 4, and both return null.
		if (connection.getResponseCode() / 100 != 2) {
			connection.disconnect();
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuilder response = new StringBuilder();
		String line;
		// readLine drops line breaks, so a multi-line body comes back joined without them.
		while ((line = reader.readLine()) != null) {
			response.append(line);
		}
		reader.close();
		connection.disconnect();
		return response.toString();
	}
}
