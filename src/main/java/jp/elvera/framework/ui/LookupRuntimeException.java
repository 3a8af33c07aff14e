package jp.elvera.framework.ui;

/**
 * Unchecked exception type that adds no members of its own.
 */
class LookupRuntimeException extends RuntimeException {}
