/*
 * A column of a mapped row: its name, position, and optionally its type name and size.
 */
package PrilaTro;

public class ColumnDef {
	public final String name;
	public final int index;
	public final String type;
	public final int size;

	public ColumnDef(String name, int index) {
		this(name, index, "string", 0);
	}

	public ColumnDef(String name, int index, String type, int size) {
		this.name = name;
		this.index = index;
		this.type = type;
		this.size = size;
	}
}
