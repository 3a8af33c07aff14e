/*
 * Ranks the pooled values from 1 upward in sorted order, gives tied values the average of their
 * ranks, and records the size of each tie group. MannWhitneyUTest reads both results after
 * construction.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * クラス名　　 :RankAssigner<BR>
 * 処理　　　 :入力サンプルに順位を割り当て、同順位の個数を記録する<BR>
 *
 */
class RankAssigner {
  private HashMap ranks;
  private ArrayList tieCounts;

  RankAssigner(MannWhitneyUTest mwu, float[] data) {
      assignRanks(data);
  }

  HashMap getRanks() {
      return ranks;
  }

  ArrayList getTieCounts() {
      return tieCounts;
  }

  /**
   * メソッド名　 :assignRanks<BR>
   * パラメータ   :配列、dataは順位付けするAとBの入力サンプル<BR>
   * 戻り値      :なし<BR>
   * 処理　　　 :配列により、ランクを割り当て<BR>
   *
   * @param data data：順位付けするAとBの入力サンプル
   */
  private void assignRanks(float[] data) {
      float[] sdata = data.clone();

      Arrays.sort(sdata);

      ranks = new HashMap();
      tieCounts = new ArrayList();

      // r is the rank of the current run's first element, and tc counts the equal values after it.
      // Sorted 1, 2, 2, 5 gives ranks 1, 2.5 and 4 and one tie group of size 2.
      float r = 1f;
      int tc = 0;
      for (int i = 0; i < sdata.length - 1; i++) {
          // NaN sorts last, so the first NaN ends ranking and NaN values get no rank.
          if (Float.isNaN(sdata[i])) {
              return;
          }

          if (sdata[i] != sdata[i + 1]) {
              if (tc == 0) {
                  ranks.put(new Float(sdata[i]), new Float(r));
              } else {
                  float averageRank = r + tc / 2f;
                  ranks.put(new Float(sdata[i]), new Float(averageRank));

                  tieCounts.add(new Float(tc + 1f));
              }

              r = (float) (i + 2);
              tc = 0;
          } else {
              tc++;
          }
      }

      // data must hold at least one value, since an empty array makes this index -1.
      if (Float.isNaN(sdata[sdata.length - 1])) {
          return;
      }
      if (tc == 0) {
          ranks.put(new Float(sdata[sdata.length - 1]), new Float(sdata.length));
      } else {
          float averageRank = (r + tc / 2f);
          ranks.put(new Float(sdata[sdata.length - 1]), new Float(averageRank));

          tieCounts.add(new Float(tc + 1f));
      }
  }
}
