/*
 * Unchecked exception pairing a message with the underlying cause when server setup fails.
 */
package net.alleza.api.exception;

/**
 * Thrown when the server cannot be set up at startup.
 */
public class InitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}

}
