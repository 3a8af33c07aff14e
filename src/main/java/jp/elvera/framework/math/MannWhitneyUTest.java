package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * クラス名　　 :MannWhitneyUTest<BR>
 * 関数名　　　 :MannWhitneyUTest<BR>
 * パラメータ   :無し<BR>
 * 戻り値      :無し<BR>
 * 処理　　　 :コンストラクタ<BR>
 *
 */
public class MannWhitneyUTest {

  private static final Logger logger = Logger.getLogger(MannWhitneyUTest.class.getName());

  public MannWhitneyUTest() {
  }

  /**
   * メソッド名　 :test<BR>
   * パラメータ   :Float型の配列A-1次元、Float型の配列B-1次元<BR>
   * 戻り値      :検定後のP値-0から1までの数値<BR>
   * 処理　　　 :ｗilcoxson検定を実行し、p値を返す<BR>
   *
   * @param A Float型の配列A-1次元
   * @param B Float型の配列B-1次元
   * @return 検定後のP値-0から1までの数値
   */
  public float test(Float[] A, Float[] B) {
    float[] removeNaNA = removeNaN(A);
    float[] removeNaNB = removeNaN(B);

    int m = removeNaNA.length;
    int n = removeNaNB.length;

    int N = n + m;
    float[] union = new float[m + n];
    System.arraycopy(removeNaNA, 0, union, 0, m);
    System.arraycopy(removeNaNB, 0, union, m, n);

    // Both samples are empty after NaN removal, and RankAssigner needs at least one value.
    if(union.length <= 0){
      return Float.NaN;
    }
    RankAssigner ra = new RankAssigner(this, union);
    // Ranks are keyed by value, so equal values share their average rank.
    HashMap ranks = ra.getRanks();

    double sumRAWithoutTiesCorrection = 0.0;
    for (int i = 0; i < m; i++) {
      try {
        sumRAWithoutTiesCorrection += (Float) (ranks.get(removeNaNA[i]));
      } catch (java.lang.NullPointerException e) {
        logger.fine("removeNaNA[" + i + "]=" + removeNaNA[i]);
        // Logs the value that has no rank at FINE level, then rethrows.
        throw e;
      }
    }
    // U for sample A comes from its rank sum; the smaller of U_A and U_B is tested.
    double ua = m * n + (m * (m + 1) / 2.) - sumRAWithoutTiesCorrection;
    double ub = m * n - ua;
    double u = (ua < ub) ? ua : ub;
    logger.finest("u=" + u);

    double r = 0.0;
    ArrayList tieCount = ra.getTieCounts();
    Iterator i = tieCount.iterator();
    while (i.hasNext()) {
      float ti = (Float) (i.next());
      r += Math.pow(ti, 3) - ti;
    }
    logger.finest("r=" + r);

    double v;
    if (!tieCount.isEmpty()) {
      // Equals m*n/12 * (N+1 - r/(N(N-1))), which reduces to the untied form when r = 0.
      v = m * n * (Math.pow(N, 3) - N - r) / 12. / (N * N - N);
    } else {
      v = m * n / 12. * (N + 1);
    }
    logger.finest("v=" + v);
    double std_dev = Math.sqrt(v);
    logger.finest("v=" + v);

    double mu = m * n / 2.;
    logger.finest("mean=" + mu);
    // Normal approximation without continuity correction; if either sample is empty, m*n = 0 gives
    // 0/0 and a NaN p-value.
    double z = Math.abs(u - mu) / std_dev;
    logger.finest("z=" + z);

    NormalDistribution dis = new NormalDistribution();
    // Two-sided p-value; z = 1.96 gives about 0.05.
    float pValue = 2 * (1f - (float) dis.cumulativeProbability(z));
    logger.finest("pValue=" + pValue);
    return pValue;
  }

  /**
   * メソッド名　 :removeNaN<BR>
   * パラメータ   :Float型の配列B-1次元<BR>
   * 戻り値      :NaNを取り除いた後のfloat型の配列<BR>
   * 処理　　　 :wilcoxson検定やってもらう前、NaNを取り除く<BR>
   *
   * @param B Float型の配列B-1次元
   * @return NaNを取り除いた後のfloat型の配列
   */
  private float[] removeNaN(Float[] B) {
    // A null element throws NullPointerException when Float.isNaN unboxes it. Adding 0 turns -0.0
    // into 0.0, so a tie of -0.0 and 0.0 finds its rank under one key.
    return ArrayUtils.toPrimitive(Arrays.stream(B).filter(data -> !Float.isNaN(data)).map(data -> data + 0f).toArray(Float[]::new));
  }
}
