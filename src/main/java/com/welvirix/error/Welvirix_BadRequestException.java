/*
 * Thrown by send when the server answers with a 4xx code.
 */
package com.welvirix.error;

public class Welvirix_BadRequestException extends Exception {

	public Welvirix_BadRequestException(String message) {
		super(message);
	}
}
