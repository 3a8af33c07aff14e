/*
 * Checks that SearchToolBar turns the search field's text into a regular expression and hands it,
 * with the match-case flag, to every registered listener, on Enter and on its button. All Swing
 * work runs in one invokeAndWait task, and the collected calls are checked after it returns.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SearchToolBarTest {

    @Test
    void typedTextReachesEachListenerAsPattern() throws Exception {
        // first records pattern plus flag, second only the pattern, so both listeners are shown to
        // get every search.
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            SearchToolBar bar = new SearchToolBar();
            bar.addSearchListener((pattern, matchCase) -> first.add(pattern + " " + matchCase));
            bar.addSearchListener((pattern, matchCase) -> second.add(pattern));

            bar.searchField.setText("a.b");
            // postActionEvent fires the field's action listeners as Enter would; this first search
            // has words and match case off.
            bar.searchField.postActionEvent();
            bar.selectWords.setSelected(true);
            bar.selectMatchCase.setSelected(true);
            bar.searchField.postActionEvent();

            // The third expected entry ends in false and has no \b, so clear() is expected to
            // reset the words and match-case boxes as well as the text.
            bar.clear();
            bar.searchField.setText("a|b");
            bar.selectRegex.setSelected(true);
            // The button searches as Enter does.
            ((javax.swing.JButton) bar.getComponent(1)).doClick();
        });
        // Plain text is quoted between .* wildcards, so "a.b" becomes ".*\Qa.b\E.*"; words adds \b
        // on both sides of the quoted text.
        assertEquals(List.of(".*\\Qa.b\\E.* false", ".*\\b\\Qa.b\\E\\b.* true", ".*(?:a|b).* false"), first);
        assertEquals(3, second.size());
        // The regex alternation stays inside the wildcards.
        assertTrue(Pattern.matches(second.get(2), "xbx"));
        // Spaces give word boundaries in "x a.b y", but "xa.by" has none around the quoted text,
        // so only the first matches.
        assertTrue(Pattern.matches(second.get(1), "x a.b y") && !Pattern.matches(second.get(1), "xa.by"));
    }
}
