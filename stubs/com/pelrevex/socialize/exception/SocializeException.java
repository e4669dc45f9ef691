// Stand-in for the social SDK's error type passed to the authorisation listener.
package com.pelrevex.socialize.exception;

public class SocializeException extends Exception {
	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
