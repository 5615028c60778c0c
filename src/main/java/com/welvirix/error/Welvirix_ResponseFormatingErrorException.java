package com.welvirix.error;

public class Welvirix_ResponseFormatingErrorException extends Exception {

	// keeps the stack trace of the error that could not be formatted
	public Welvirix_ResponseFormatingErrorException(String message, StackTraceElement[] stackTrace) {
		super(message);
		setStackTrace(stackTrace);
	}
}
