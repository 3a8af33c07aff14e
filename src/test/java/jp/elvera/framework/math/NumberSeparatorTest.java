package jp.elvera.framework.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumberSeparatorTest {

    @Test
    void groupingRemovedAndDecimalMadeDot() {
        final NumberSeparator separator = new NumberSeparator(NumberSeparator.DOT, NumberSeparator.COMMA);
        assertEquals("-1234567.5", separator.removeGropingReplaceDecimalSeparators("-1.234.567,5"));
        assertEquals("0.25", separator.removeGropingReplaceDecimalSeparators("0,25"));
        // The "." grouping is taken literally, so text with a letter in it is left alone.
        assertEquals("1.234a567", separator.removeGropingReplaceDecimalSeparators("1.234a567"));
    }
}
