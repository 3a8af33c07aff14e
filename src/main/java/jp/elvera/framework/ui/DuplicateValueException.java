/*
 * Unchecked exception for a value that should be unique but repeats.
 */
package jp.elvera.framework.ui;

/**
 * 一意であるべき値が重複している場合の例外.
 */
public class DuplicateValueException extends RuntimeException {

	public DuplicateValueException() {
		super();
	}
}
