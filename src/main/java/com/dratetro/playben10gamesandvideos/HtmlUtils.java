/*
 * Turns an HTML fragment into a full page for display. The content is formatted into a wrapper
 * that links local asset stylesheets and a script. A marker div and an opening container div are
 * then inserted before the first <h2, and a closing div plus a script are added after the first
 * </section>.
 */
package com.dratetro.playben10gamesandvideos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

    private static final String HTML_WRAPPER_UNFORMATTED = "<html style=\"padding: 0px;background-color:transparent !important;\"><head><link rel=stylesheet href=\"file:///android_asset/GameGuides.css\"/><link rel=stylesheet href=\"file:///android_asset/style.css\"/>" + "</head><body style=\"padding: 0px;\">%1$s<script src=\"file:///android_asset/GameGuides.js\"></script></body></html>";

    /**
     * Extra attributes placed on the empty marker div inserted before the first heading.
     */
    private String wrapperAttributes;

    private static final Pattern PATTERN_H2 = Pattern.compile("<h2");

    private static final Pattern PATTERN_SECTION = Pattern.compile("</section>");

    public HtmlUtils() {
        this.wrapperAttributes = "class='media' ";
    }

    /**
     * Example: "<section><h2>A</h2></section>" becomes the wrapper page with the marker and
     * container divs opened just before <h2, and a </div> plus script right after </section>.
     */
    public String processHtml(final String content) {
        return wrapWithDivTag(String.format(HTML_WRAPPER_UNFORMATTED, content));
    }

    private String addClosingDivTagAfterSectionTag(final String content) {
        return replaceMatchingPattern(content, PATTERN_SECTION, "</section></div><script src=\"file:///android_asset/monkeypatch.js\"></script>");
    }

    private String addOpeningDivTagBeforeH2Tag(final String content) {
        return replaceMatchingPattern(content, PATTERN_H2, "<div style=\"width: 100%; height: 0px;\" " + wrapperAttributes + "></div><div id=\"container\" style=\"width: 100%; min-height: 100%; padding: 10px 20px;\"><h2");
    }

    /**
     * Only the first match is replaced, and content without a match comes back unchanged. The
     * replacement strings hold no $ or backslash, so replaceFirst takes them literally.
     */
    private String replaceMatchingPattern(final String content, final Pattern pattern, final String replacement) {
        final Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.replaceFirst(replacement);
        }
        return content;
    }

    private String wrapWithDivTag(String content) {
        // The two steps are independent: content with </section> but no <h2 still gets the closing
        // div.
        content = addOpeningDivTagBeforeH2Tag(content);
        content = addClosingDivTagAfterSectionTag(content);
        return content;
    }

}
