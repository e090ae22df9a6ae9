/*
 * Writes XML text. A start tag stays open for attributes until begin (or any content) closes it;
 * an element ended while its start tag is still open is written as an empty element.
 */
package PrilaTro;

import java.util.Stack;

public class XmlOutput {

    private final StringBuilder out = new StringBuilder();
    private final Stack<String> open = new Stack<String>();
    private boolean tagOpen = false;

    public void startElement(String name) {
        begin();
        out.append('<').append(name);
        open.push(name);
        tagOpen = true;
    }

    /** Closes the pending start tag, so content can follow. */
    public void begin() {
        if (tagOpen) {
            out.append('>');
            tagOpen = false;
        }
    }

    public void writeText(String text) {
        begin();
        if (text != null) {
            out.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
    }

    public void endElement() {
        String name = open.pop();
        if (tagOpen) {
            out.append("/>");
            tagOpen = false;
        } else {
            out.append("</").append(name).append('>');
        }
    }

    public String toString() {
        return out.toString();
    }
}
