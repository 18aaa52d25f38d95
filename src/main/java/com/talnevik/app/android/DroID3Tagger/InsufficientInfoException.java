package com.talnevik.app.android.DroID3Tagger;

/**
 * Thrown when a lookup lacks the tag values it needs, or the server has no answer for them.
 */
public class InsufficientInfoException extends Exception {

	/**
	 * Exceptions are Serializable, and the fixed id keeps the serialized form's version stable.
	 */
	private static final long serialVersionUID = 1L;

	public InsufficientInfoException(String message) {
		super(message);
	}
}
