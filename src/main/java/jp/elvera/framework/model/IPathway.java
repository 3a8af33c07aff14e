/*
 * Declares a pathway model with a background image, a map of its elements, and an element size.
 */
package jp.elvera.framework.model;

import java.awt.Image;
import java.io.Externalizable;
import java.util.Map;

/**
 * 背景画像と要素の配置からなるパスウェイを表します。
 *
 */
@SuppressWarnings("rawtypes")
public interface IPathway extends IModel, ISeriesElement, Externalizable {

    Image getBackgroundImage();

    /**
     * @return 要素IDをキーとした{@link IPathwayElement}のMap
     */
    Map getElementMap();

    SizeVariant getElementSize();
}
