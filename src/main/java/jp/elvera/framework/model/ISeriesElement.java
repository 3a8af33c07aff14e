/*
 * Declares getSeries for elements that belong to a series.
 */
package jp.elvera.framework.model;

/**
 * シリーズに属する要素を表します。
 *
 */
public interface ISeriesElement {

    ISeries getSeries();
}
