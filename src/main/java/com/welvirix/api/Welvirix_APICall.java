package com.welvirix.api;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;

// the HTTP exchange that every API call shares
public abstract class Welvirix_APICall {

	/**
	 * Sends one request, with the client id and signed (OAuth 1.0a) with the consumer key and secret.
	 *
	 * @param body form encoded body, or null for none
	 * @return the body of the server's answer
	 */
	public static String send(String method, String url, String body) throws Welvirix_BadRequestException, Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		HttpURLConnection connection = null;
		try {
			url += (url.contains("?") ? "&" : "?") + "clientId=" + URLEncoder.encode(Welvirix_Constants.getClientId(), "UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// signed before the body's type is set: the form body is not part of the signature
			new DefaultOAuthConsumer(Welvirix_Constants.getConsumerKey(), Welvirix_Constants.getConsumerSecret()).sign(connection);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code >= 400 && code < 500) {
				throw new Welvirix_BadRequestException(method + " " + url + " answered " + code);
			}
			if (code >= 500) {
				throw new Welvirix_HostNotReachableException(method + " " + url + " answered " + code);
			}
			return Welvirix_Utils.convertStreamToString(connection.getInputStream());
		} catch (OAuthException e) {
			throw new Welvirix_ResponseFormatingErrorException("Request signing error: " + e.getMessage(), e.getStackTrace());
		} catch (IOException e) {
			throw new Welvirix_HostNotReachableException(method + " " + url + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// builds a form encoded body from the given values
	protected static String formBody(Map<String, String> values) throws Welvirix_ResponseFormatingErrorException {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new Welvirix_ResponseFormatingErrorException("Request body error: " + e.getMessage(), e.getStackTrace());
		}
		return body.toString();
	}
}
