/*
 * Gives a template element the handler its tag calls for, unless it has one. Elements of other
 * tags keep no handler.
 */
package PrilaTro;

public class HandlerBuilder {

    public static void ensureHandler(TemplateElement element) throws TemplateException {
        if (element.handler != null) {
            return;
        }
        if (element.name.equals("rsb:call")) {
            element.handler = new CallTag();
        } else if (element.name.equals("rsb:enum")) {
            element.handler = new EnumTag();
        } else if (element.name.equals("rsb:last")) {
            element.handler = new LastElement(element);
        }
    }
}
