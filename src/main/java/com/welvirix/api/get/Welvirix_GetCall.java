package com.welvirix.api.get;

import com.welvirix.api.Welvirix_APICall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.util.Locale;

// a GET call on one id or schema of the server
public abstract class Welvirix_GetCall extends Welvirix_APICall {

	public static enum Format {HTML};

	// path with the id or schema and the format to fill in
	private final String pathFormat;

	protected Welvirix_GetCall(String pathFormat) {
		this.pathFormat = pathFormat;
	}

	public String runCall(int value, Format format) throws Welvirix_BadRequestException, Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		String path = String.format(Locale.US, pathFormat, value, format.name().toLowerCase(Locale.US));
		return send("GET", Welvirix_Constants.getServerUrl() + path, null);
	}
}
