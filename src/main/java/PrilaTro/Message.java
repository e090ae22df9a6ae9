/*
 * Named values of a script. Each name holds a list of values; get reads the first one. merge adds
 * the names another message has and this one lacks, so values already here win.
 */
package PrilaTro;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class Message {

    final Map<String, Vector<String>> values;

    public Message() {
        this(new LinkedHashMap<String, Vector<String>>());
    }

    Message(Map<String, Vector<String>> values) {
        this.values = values;
    }

    public String get(String name) {
        Vector<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public void put(String name, String value) {
        Vector<String> list = new Vector<String>();
        list.add(value);
        values.put(name, list);
    }

    /** Sets all values of a name; a null list removes the name. */
    public void putList(String name, Vector<String> list) {
        if (list == null) {
            values.remove(name);
        } else {
            values.put(name, list);
        }
    }

    public void merge(Message other) {
        for (Map.Entry<String, Vector<String>> e : other.values.entrySet()) {
            values.putIfAbsent(e.getKey(), new Vector<String>(e.getValue()));
        }
    }

    /**
     * Copies the names that match a pattern: "*" matches all, "prefix*" the names starting with
     * the prefix, anything else one name. With strip the matched prefix is cut from the names.
     */
    public Message select(String pattern, boolean strip) {
        boolean wild = pattern.endsWith("*");
        String prefix = wild ? pattern.substring(0, pattern.length() - 1) : pattern;
        Message result = new Message();
        for (Map.Entry<String, Vector<String>> e : values.entrySet()) {
            String name = e.getKey();
            if (wild ? name.startsWith(prefix) : name.equals(prefix)) {
                result.values.put(strip ? name.substring(prefix.length()) : name, new Vector<String>(e.getValue()));
            }
        }
        return result;
    }
}
