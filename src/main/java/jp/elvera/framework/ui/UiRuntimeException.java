/*
 * An unchecked exception that can only be built without a message or a cause.
 */
package jp.elvera.framework.ui;

class UiRuntimeException extends RuntimeException {
}
