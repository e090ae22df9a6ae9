/*
 * Wraps a table in a SqlCommand whose verb is set to UPSERT after either superclass constructor
 * runs.
 */
package PrilaTro;

public class UpsertCommand
        extends SqlCommand {

    public UpsertCommand(TableReference table) {
        super(table);

        verb = "UPSERT";

    }

    public UpsertCommand(StatementSource src, TableReference table)
            throws Exception {
        super(src, table);

        verb = "UPSERT";
    }
}
