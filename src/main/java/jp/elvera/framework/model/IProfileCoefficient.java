package jp.elvera.framework.model;

import java.io.Serializable;

/**
 * プロファイルの係数を表します。
 *
 */
public interface IProfileCoefficient extends Serializable {
}
