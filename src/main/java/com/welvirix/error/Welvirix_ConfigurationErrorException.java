/*
 * Thrown when the properties file in the assets cannot be read.
 */
package com.welvirix.error;

public class Welvirix_ConfigurationErrorException extends Exception {

	public Welvirix_ConfigurationErrorException(String message) {
		super(message);
	}
}
