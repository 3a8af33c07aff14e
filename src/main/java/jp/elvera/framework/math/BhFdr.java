/*
 * Computes Benjamini–Hochberg q-values for a p-value array at construction and keeps them in the
 * input's order.
 */
package jp.elvera.framework.math;

import java.util.Arrays;
import java.util.HashMap;

public class BhFdr {
    float[] pValues;

    float[] qValues;

    public BhFdr(float[] pValues){
        this.pValues = pValues;
        computeQValues();
    }

    private void computeQValues(){
        float[] sortedPValues = pValues.clone();
        Arrays.sort(sortedPValues);
        // Sorting puts NaN last; NaN p-values are left out of m and get q = NaN.
        int m = 0;
        while(m < sortedPValues.length && !Float.isNaN(sortedPValues[m])) m++;

        HashMap qMap = new HashMap();
        // Float.equals matches NaN to NaN, so NaN inputs look up this entry.
        qMap.put(Float.NaN, Float.NaN);

        int i = 1;
        float minQ = Float.MAX_VALUE;
        for(int idx = m-1; idx >= 0; idx--){
            // Tied p-values all use the rank of their run's last element: for sorted 0.01, 0.02,
            // 0.02, 0.04 both ties get 0.02*4/3 ≈ 0.0267.
            if(idx == m-1 || sortedPValues[idx+1] != sortedPValues[idx]){
                i = idx + 1;
            }
            float q = sortedPValues[idx] * m / i;
            // The running minimum from the largest p downward keeps q non-decreasing in p, so 0.01
            // (raw 0.04) also gets 0.0267.
            if(minQ > q){
                qMap.put(sortedPValues[idx], q);
                minQ = q;
            }
            else{
                qMap.put(sortedPValues[idx], minQ);
            }
        }
        qValues = new float[pValues.length];
        for(int idx = pValues.length-1; idx >= 0; idx--){
            qValues[idx] = (float)qMap.get(pValues[idx]);
        }
    }

    public float[] getQValue(){
        return qValues;
    }
}
