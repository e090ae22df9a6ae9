/*
 * An element of a parsed template: its name, attributes, text, parent and children, and the
 * handler that renders it (set by HandlerBuilder).
 */
package PrilaTro;

import java.util.Hashtable;
import java.util.Vector;

public class TemplateElement {

    public final String name;
    public Hashtable<String, String> attributes = new Hashtable<String, String>();
    public String text = "";
    public Object handler;
    private final TemplateElement parent;
    private final Vector<TemplateElement> children = new Vector<TemplateElement>();

    /** Creates the element as the last child of its parent (null for a root). */
    public TemplateElement(String name, TemplateElement parent) {
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public TemplateElement getParent() {
        return parent;
    }

    public Vector<TemplateElement> getChildren() {
        return children;
    }
}
