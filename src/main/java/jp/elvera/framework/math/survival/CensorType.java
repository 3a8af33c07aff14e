/*
 * Holds the two string codes stored in CensorStatus.censored; isCensored is true only when that
 * field equals "1".
 */
package jp.elvera.framework.math.survival;

import java.util.Objects;

import org.biojava.nbio.survival.kaplanmeier.figure.CensorStatus;

public class CensorType {

    public static final String CENSORED = "1";

    public static final String NOT_CENSORED = "0";

    public static boolean isCensored(CensorStatus censorStatus) {
        return Objects.equals(censorStatus.censored, CENSORED);
    }

}
