package jp.elvera.framework;

/**
 * オブジェクトを組み立てるビルダーを表します。
 *
 * @param <T> 組み立てるオブジェクトの型
 */
public interface Builder<T> {

    T build();
}
