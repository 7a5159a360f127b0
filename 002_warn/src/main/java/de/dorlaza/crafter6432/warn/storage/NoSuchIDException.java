package de.dorlaza.crafter6432.warn.storage;

/**
 * Checked, so callers must handle lookups of IDs with no entry.
 */
public class NoSuchIDException extends Exception {

	/**
	 * Exception for an ID that has no stored entry
	 */
	public NoSuchIDException(String message) {
		super(message);
	}
	
	public NoSuchIDException() {
	}
}
