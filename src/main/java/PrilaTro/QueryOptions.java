/*
 * The parameter values of a query, in order. A query that carries values goes through the
 * extended query protocol and binds them as $1, $2, ... in text form; null is SQL NULL.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

public class QueryOptions {
	private final List<Object> values = new ArrayList<Object>();

	public int size() {
		return values.size();
	}

	public Object get(int index) {
		return values.get(index);
	}

	public void add(Object value) {
		values.add(value);
	}
}
