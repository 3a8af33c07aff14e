/*
 * Abstract status type with no members beyond those of AbstractStatus.
 */
package jp.elvera.framework.rnaseq.status;

public abstract class PostAlignmentStatus extends AbstractStatus {
}
