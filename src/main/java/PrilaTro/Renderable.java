/*
 * A template element handler that renders to XML and to structured (JSON) output.
 */
package PrilaTro;

public interface Renderable {

    void render(XmlOutput w) throws ScriptException;

    void renderStructured(StructuredOutput output) throws ScriptException;
}
