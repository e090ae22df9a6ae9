/*
 * Builds a tree of JsonNode objects from paired begin and end calls and serializes it. The field
 * current always points at the innermost open node. The first beginObject or beginArray creates
 * the root, later begins attach a new child to current and descend into it, and the end methods
 * climb back to the parent. addProperty adds a name and value leaf under current, so some begin
 * call must come first. Closing the root leaves current where it is, which lets toString write the
 * whole finished tree afterwards.
 */
package PrilaTro;

class ScopeWriter {

    public static int KIND_OBJECT = 0;
    public static int KIND_ARRAY = 1;
    public static int KIND_ROOT = 2;

    private String name = "";
    private int kind = KIND_ARRAY;
    /**
     * Innermost open node; it stays null until the first begin call and is never set back to null
     * afterwards.
     */
    private JsonNode current = null;
    /**
     * True before any begin call and again once the root has been closed.
     */
    private boolean empty = true;
    private boolean pretty = true;

    public ScopeWriter(String name, boolean pretty) {
        this.name = name;
        this.pretty = pretty;
    }

    public int getKind() {
        return this.kind;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    public String toString() {
        StringBuilder val = new StringBuilder();
        // Writes only the subtree under current, so calling this while nested levels are still
        // open leaves out the outer levels.
        current.writeTo("", val, pretty);
        if (val.toString().equals("[]") || val.toString().equals("{}")) {
            return "";
        }
        return val.toString();
    }

    public void flush() throws ScriptException {
        current.flush();
    }

    public void beginObject(String name) throws ScriptException {
        if (current == null) {
            current = new JsonNode(JsonNodeType.OBJECT);
            this.kind = KIND_OBJECT;
            this.empty = false;
        } else {
            JsonNode child = new JsonNode(JsonNodeType.OBJECT);
            child.setParent(current);
            current.addChild(child);
            current = child;
        }
        current.setName(name);
    }

    public void endArray() throws ScriptException {
        if (current.getParent() != null) {
            current = current.getParent();
        } else {
            this.empty = true;
        }
    }

    public void beginArray(String name) throws ScriptException {
        if (current == null) {
            current = new JsonNode(JsonNodeType.ARRAY);
            this.kind = KIND_ARRAY;
            this.empty = false;
        } else {
            if (current.getParent() == null && current.getType() == JsonNodeType.OBJECT) {
                this.kind = KIND_ROOT;
            }
            JsonNode child = new JsonNode(JsonNodeType.ARRAY);
            child.setParent(current);
            current.addChild(child);
            current = child;
        }
        current.setName(name);
    }

    public void endObject() throws ScriptException {
        if (current.getParent() != null) {
            current = current.getParent();
        } else {
            this.empty = true;
        }
    }

    public void addProperty(String name, String value) throws ScriptException {
        JsonNode p = new JsonNode(JsonNodeType.PROPERTY, name, value);
        current.addChild(p);
    }
}
