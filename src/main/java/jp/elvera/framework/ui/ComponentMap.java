/*
 * A HashMap from component names to AWT components, adding no behaviour of its own.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.util.HashMap;

/**
 * 名前をキーとした画面部品のMap。
 *
 */
public class ComponentMap extends HashMap<String, Component> {

    private static final long serialVersionUID = 1L;

    public ComponentMap() {
        super();
    }
}
