/*
 * Writes JSON through a ScopeWriter: key names the next object, startObject opens it, endObject
 * closes it, and getText ends the objects still open and returns the text.
 */
package PrilaTro;

public class JsonOutput implements StructuredOutput {

    private final ScopeWriter scope;
    private String key = "";
    private int open = 0;

    public JsonOutput(boolean pretty) {
        scope = new ScopeWriter("", pretty);
    }

    public JsonOutput key(String name) {
        key = name;
        return this;
    }

    public JsonOutput startObject() throws ScriptException {
        scope.beginObject(key);
        key = "";
        open++;
        return this;
    }

    public JsonOutput endObject() throws ScriptException {
        scope.endObject();
        open--;
        return this;
    }

    /** Writes the name with a null value. */
    @Override
    public void writeElement(String name) throws ScriptException {
        scope.addProperty(name, null);
    }

    public String getText() throws ScriptException {
        for (; open > 0; open--) {
            scope.endObject();
        }
        return scope.toString();
    }
}
