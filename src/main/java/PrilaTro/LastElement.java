/*
 * Renders an rsb:last template element, which must sit directly inside an rsb:call or rsb:enum
 * element and carry no attributes. The constructor enforces both rules and throws
 * TemplateException otherwise. render writes the element's text, then lets each child that has a
 * handler render itself. renderStructured nests the children under an rsb:last key for JSON
 * output, or writes a bare element for other structured writers.
 */
package PrilaTro;

import java.util.Enumeration;

public class LastElement
        implements Renderable {

    private TemplateElement element;

    public LastElement(TemplateElement element)
            throws TemplateException {
        this.element = element;

        // The parent's handler has to exist before its type can be checked.
        HandlerBuilder.ensureHandler(this.element.getParent());

        if ((!(this.element.getParent().handler instanceof CallTag)) && (!(this.element.getParent().handler instanceof EnumTag))) {

            throw new TemplateException("rsb:last", "rsb:last can only be within rsb:call or rsb:enum.", this.element);
        }

        if ((element.attributes == null) || (element.attributes.size() == 0)) {
            return;
        }
        throw new TemplateException("rsb:last", "rsb:last should not have any attributes.", this.element);
    }

    @Override
    public void render(XmlOutput w)
            throws ScriptException {
        w.begin();
        w.writeText(element.text);

        Enumeration e = element.getChildren().elements();
        while (e.hasMoreElements()) {
            TemplateElement child = (TemplateElement) e.nextElement();

            Renderable handler = (Renderable) child.handler;
            if (handler != null) {
                handler.render(w);
            }
        }
    }

    @Override
    public void renderStructured(StructuredOutput output)
            throws ScriptException {
        if ((output instanceof JsonOutput)) {
            writeLastElement((JsonOutput) output);
        } else {
            output.writeElement("rsb:last");
        }
    }

    private void writeLastElement(JsonOutput json)
            throws ScriptException {
        json.key("rsb:last").startObject();

        Enumeration e = element.getChildren().elements();
        while (e.hasMoreElements()) {
            TemplateElement child = (TemplateElement) e.nextElement();

            Renderable handler = (Renderable) child.handler;
            // Children without a handler are skipped here, as they are in render.
            if (handler == null) {
                continue;
            }
            handler.renderStructured(json);
        }
        json.endObject();
    }
}
