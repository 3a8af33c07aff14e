/*
 * Declares a measurement as a serializable map that also has a string ID.
 */
package jp.elvera.framework.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 一つの計測対象を表します。カテゴリ名をキーとした値のMapです。
 *
 */
@SuppressWarnings("rawtypes")
public interface IMeasurement extends Map, Serializable {

    String getID();
}
