/*
 * Shows a warning dialog telling the user that an operation ran out of memory, with advice on
 * raising the heap size and a forum link. The message is built as HTML text, its plain URL is then
 * turned into a clickable anchor, and the result goes through
 * FrameworkComponentUtilities.createHtmlMessage before display.
 */
package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;

public class OutOfMemoryErrorDialog {
    /**
     * OutOfMemoryErrorが発生したことを示すダイアログを表示します。
     * 
     * @param component
     * @param targetOperation
     */
    public static void showDialog(Component component, String targetOperation) {
        // Wraps the operation text at 60 characters with <br /> breaks and splits words longer
        // than that, so the heading fits the dialog.
        String flowedText = WordUtils.wrap(targetOperation, 60, "<br />", true);
        StringBuilder sb = new StringBuilder();
        sb.append("<h2>");
        sb.append(flowedText);
        sb.append("</h2>");
        sb.append("<p>");
        sb.append(" It may be avoided if you assign more heap size for Acme <br />");
        sb.append(" Platform in the Acme64.exe.vmoptions.txt in the acmeplatform folder <br />");
        sb.append("(~/Library/Preferences/example.acme.acmeplatform.plist on Mac. )");
        sb.append("</p>");
        sb.append("<p>");
        sb.append(" For more information, please see User Forum. <br />");
        sb.append(" https://www.platform.example/info_technical/?q=memory&ref=pl");
        sb.append("</p>");

        String message = sb.toString();

        // The search text must match the literal above exactly. The href and link text use &amp;
        // so the query separator stays valid HTML.
        String url = "https://www.platform.example/info_technical/?q=memory&ref=pl";
        String escapedUrl = "https://www.platform.example/info_technical/?q=memory&amp;ref=pl";
        // StringUtils.replace swaps every occurrence of the plain URL for an anchor. If the two
        // texts differed, the message would keep the plain URL.
        message = StringUtils.replace(message, url, "<a href=\"" + escapedUrl + "\">" + escapedUrl + "</a>");
        JOptionPane.showMessageDialog(component, 
                FrameworkComponentUtilities.createHtmlMessage(message), 
                "OutOfMemoryError", 
                JOptionPane.WARNING_MESSAGE);
    }
}
