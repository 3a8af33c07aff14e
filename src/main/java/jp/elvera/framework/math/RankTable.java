/*
 * Computes average ranks for a float sample for a rank-sum test. The constructor only checks the
 * test for null and ranks the values once. getRanks then maps each distinct value to its rank, and
 * getTieCounts gives the size of each tie group.
 */
package jp.elvera.framework.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

class RankTable
{
    private HashMap ranks;
    private ArrayList tieCounts;

    
    RankTable(MannWhitneyUTest test, float []elements) {
        Objects.requireNonNull(test);
        computeRanks(elements);
    }

    
    HashMap getRanks() {
        return ranks;
    }

    
    ArrayList getTieCounts() {
        return tieCounts;
    }
    
    
    // Assigns ranks to sorted values; tied values get the average rank
    private void computeRanks(float []elements)
    {
        float ranking = 1.0f;
        int tieCount = 0;

        final float []sortedArray = elements.clone();
        Arrays.sort(sortedArray);

        ranks = new HashMap();
        tieCounts = new ArrayList();
        // Example: {3, 1, 3, 5} sorts to {1, 3, 3, 5}. Here 1 gets rank 1, and the two 3s share 2
        // + 1/2 = 2.5 with a tie count of 2. The tail step then gives 5 rank 4.
        for (int i = 0; i < (sortedArray.length - 1); i++) {
            if (Float.isNaN(sortedArray[i])) {
                return;
            }
            if (sortedArray[i] == sortedArray[i + 1]) {
                tieCount++;
            } else {
                if (tieCount == 0) {
                    ranks.put(sortedArray[i], ranking);
                } else {
                    ranks.put(sortedArray[i], ranking + (tieCount/2.0f));
                    tieCounts.add(tieCount + 1.0f);
                }
                ranking = i + 2.0f;
                tieCount = 0;
            }
        }
        // Ranks the last value, which the loop never handles as index i; with no open tie it takes
        // the top rank, the array length, so the array must not be empty.
        if (tieCount == 0) {
            ranks.put(sortedArray[sortedArray.length-1], (float) sortedArray.length);
        } else {
            ranks.put(sortedArray[sortedArray.length-1], ranking + (tieCount/2.0f));
            tieCounts.add(tieCount + 1.0f);
        }
    }

}
