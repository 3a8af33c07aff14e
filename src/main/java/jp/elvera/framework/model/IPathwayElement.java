/*
 * Declares a serializable pathway element with an ID and a location.
 */
package jp.elvera.framework.model;

import java.awt.Point;
import java.io.Serializable;

/**
 * パスウェイ上の要素を表します。
 *
 */
public interface IPathwayElement extends Serializable {

    String getID();

    Point getLocation();
}
