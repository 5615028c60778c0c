/*
 * Thrown by send for 5xx answers and for any I/O failure.
 */
package com.welvirix.error;

public class Welvirix_HostNotReachableException extends Exception {

	public Welvirix_HostNotReachableException(String message) {
		super(message);
	}
}
