/*
 * Declares a correlation plot: a name, two axis labels, two score arrays and their correlation.
 */
package jp.elvera.framework.model;

/**
 * 二つのスコア列とその相関からなる相関プロットの選択を表します。
 *
 */
public interface ICorrelationSelectionModel {

    String getName();

    String getVerticalLabel();

    String getHorizontalLabel();

    float getCorrelation();

    float[] getHorizontalScores();

    float[] getVerticalScores();
}
