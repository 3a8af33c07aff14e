/*
 * Wraps a HashMap as a raw Map whose keys are meant to be strings and whose values are
 * IPathwayElement objects. The typed methods addElement, getElement and removeElement do the work,
 * and put, get and remove only cast and delegate to them. Nulls are therefore rejected on both put
 * paths, and a wrong type fails on the cast.
 */
package jp.elvera.framework.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * 
 * <p>
 * 要素をHashMapで保持する、{@link IPathwayElement}のマップの実装クラスです。
 * </p>
 * 
 *
 */
class PathwayElementMap implements Map {

    private final Map elements = new HashMap();

    // Query Operations

    public int size() {
        return elements.size();
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public boolean containsKey(Object key) {
        return elements.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return elements.containsValue(value);
    }

    public IPathwayElement getElement(Object key) {
        return (IPathwayElement) elements.get(key);
    }

    // Modification Operations

    public IPathwayElement addElement(String key, IPathwayElement value) {
        // Fails with NullPointerException before the map changes; returns the element previously
        // stored under the key, or null.
        Validate.notNull(key, "key is null");
        Validate.notNull(value, "value is null");
        return (IPathwayElement) elements.put(key, value);
    }

    public IPathwayElement removeElement(Object key) {
        return (IPathwayElement) elements.remove(key);
    }

    // Bulk Operations

    /**
     * @param m マップ Keyは文字列で、Valueは{@link IPathwayElement}を実装したオブジェクトでなければなりません。
     * @throws NullPointerException mがnullの場合
     * @throws IllegalArgumentException mのKey/Valueにnullが含まれている場合
     */
    public void putAll(Map m) {
        // Both scans finish before anything is copied, so a null anywhere leaves the map
        // unchanged; unlike put, key and value types are not checked here.
        Validate.noNullElements(m.keySet(), "m contains null key");
        Validate.noNullElements(m.values(), "m contains null value");

        elements.putAll(m);
    }

    public void clear() {
        elements.clear();
    }

    // Views

    public Set keySet() {
        // The backing map's own views are returned, so changes made through them reach the map
        // directly without passing removeElement or addElement.
        return elements.keySet();
    }

    public Collection values() {
        return elements.values();
    }

    public Set entrySet() {
        return elements.entrySet();
    }

    // 以下、Mapメソッド

    /**
     * @param key 文字列型でなければなりません。
     * @throws ClassCastException Key/Valueの型が不正な場合
     */
    public Object remove(Object key) {
        return removeElement(key);
    }

    /**
     * @param key Keyは文字列型でなければなりません。
     * @param value Valueは{@link IPathwayElement}を実装したオブジェクトでなければなりません。
     * @exception NullPointerException Key/Valueのいずれかかnullの場合
     * @exception ClassCastException Key/Valueの型が不正な場合
     */
    public Object put(Object key, Object value) {
        // A key that is not a String or a value that is not an IPathwayElement fails on the cast;
        // null passes the cast and is rejected in addElement.
        return addElement((String) key, (IPathwayElement) value);
    }

    /**
     * @param key 文字列型でなければなりません。
     * @throws ClassCastException Key/Valueの型が不正な場合
     */
    public Object get(Object key) {
        return getElement(key);
    }
}
