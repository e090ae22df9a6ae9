/*
 * A node of the JSON tree that ScopeWriter builds. An object writes its children as name and
 * value pairs, an array writes only their values, a property writes its value as a string (or
 * null). Pretty output puts each child on its own line, two spaces deeper than its parent.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

class JsonNode {

    private final JsonNodeType type;
    private final String value;
    private String name;
    private JsonNode parent;
    private final List<JsonNode> children = new ArrayList<JsonNode>();

    JsonNode(JsonNodeType type) {
        this(type, null, null);
    }

    JsonNode(JsonNodeType type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    JsonNodeType getType() {
        return type;
    }

    JsonNode getParent() {
        return parent;
    }

    void setParent(JsonNode parent) {
        this.parent = parent;
    }

    void setName(String name) {
        this.name = name;
    }

    void addChild(JsonNode child) {
        children.add(child);
    }

    /** Drops the children written so far, so a long list can be written in parts. */
    void flush() {
        children.clear();
    }

    void writeTo(String indent, StringBuilder out, boolean pretty) {
        if (type == JsonNodeType.PROPERTY) {
            quote(value, out);
            return;
        }
        boolean object = type == JsonNodeType.OBJECT;
        String inner = indent + "  ";
        out.append(object ? '{' : '[');
        for (int i = 0; i < children.size(); i++) {
            JsonNode child = children.get(i);
            out.append(i > 0 ? "," : "");
            if (pretty) {
                out.append('\n').append(inner);
            }
            if (object) {
                quote(child.name == null ? "" : child.name, out);
                out.append(pretty ? ": " : ":");
            }
            child.writeTo(inner, out, pretty);
        }
        if (pretty && !children.isEmpty()) {
            out.append('\n').append(indent);
        }
        out.append(object ? '}' : ']');
    }

    private static void quote(String text, StringBuilder out) {
        if (text == null) {
            out.append("null");
            return;
        }
        out.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }
}
