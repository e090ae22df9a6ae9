/*
 * An error in a template, raised by the tag (such as rsb:last) whose rules the element breaks.
 */
package PrilaTro;

public class TemplateException extends ScriptException {

    public final TemplateElement element;

    public TemplateException(String tag, String message, TemplateElement element) {
        super(tag, message);
        this.element = element;
    }
}
