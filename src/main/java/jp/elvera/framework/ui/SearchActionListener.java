package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class SearchActionListener implements ActionListener {
    
    final SearchToolBar toolBar;
    
    SearchActionListener(SearchToolBar toolBar) {
        this.toolBar = toolBar;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The steps run in order: quote (or group a regex), then word boundaries, then ".*". For
        // example, "ab" as plain text with whole words on becomes ".*\b\Qab\E\b.*", and the regex
        // "a|b" becomes ".*(?:a|b).*". An empty field is passed on unchanged.
        String text = toolBar.searchField.getText();
        text = this.quoteIfNotRegex(text, toolBar.selectRegex.isSelected());
        text = this.wrapWordBoundaries(text, toolBar.selectWords.isSelected());
        String pattern = this.wrapAnyChars(text);
        
        toolBar.listenerList.forEach(listener -> listener.find(pattern, toolBar.selectMatchCase.isSelected()));
    }
    
    private String quoteIfNotRegex(String str, boolean isRegex) {
        if(!StringUtils.isEmpty(str) && !isRegex) {
            str = Pattern.quote(str);
        } else if(!StringUtils.isEmpty(str)) {
            str = "(?:" + str + ")";
        }
        return str;
    }
    
    private String wrapWordBoundaries(String str, boolean wholeWords) {
        if(!StringUtils.isEmpty(str) && wholeWords) {
            str = StringUtils.wrap(str, "\\b");
        }
        return str;
    }
    
    private String wrapAnyChars(String str) {
        if(StringUtils.isEmpty(str)) {
            return str;
        }
        
        return StringUtils.wrap(str, ".*");
    }
    
}
