/*
 * Checked exception that carries only a message and no cause.
 */
package com.welvirix.error;

public class Welvirix_NotInitializationException extends Exception {

	public Welvirix_NotInitializationException(String message) {
		super(message);
	}
}
