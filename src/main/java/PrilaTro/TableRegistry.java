/*
 * Statements registered as tables. Such a body is not run: loading its slot turns the fields of a
 * message into rows, the n-th row holding the n-th value of each field.
 */
package PrilaTro;

import java.util.Map;
import java.util.Vector;

public class TableRegistry {

    private static final Vector<ScriptStatement> bodies = new Vector<ScriptStatement>();
    private static final Vector<RowData[]> tables = new Vector<RowData[]>();

    public static synchronized int register(ScriptStatement body) {
        int idx = bodies.indexOf(body);
        if (idx == -1) {
            bodies.add(body);
            tables.add(new RowData[0]);
            idx = bodies.size() - 1;
        }
        return idx;
    }

    public static synchronized int indexOf(ScriptStatement body) {
        return bodies.indexOf(body);
    }

    public static synchronized void load(Message fields, int idx) {
        int count = 0;
        for (Vector<String> list : fields.values.values()) {
            count = Math.max(count, list.size());
        }
        RowData[] rows = new RowData[count];
        for (int i = 0; i < count; i++) {
            rows[i] = new RowData();
            for (Map.Entry<String, Vector<String>> e : fields.values.entrySet()) {
                if (i < e.getValue().size()) {
                    rows[i].put(e.getKey(), e.getValue().get(i));
                }
            }
        }
        tables.set(idx, rows);
    }

    public static synchronized RowData[] getRows(int idx) {
        return tables.get(idx);
    }
}
