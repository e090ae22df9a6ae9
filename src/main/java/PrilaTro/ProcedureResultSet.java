/*
 * Converts between ProcedureInfo objects and six-column rows: catalog, schema, name, type,
 * description and extra information. toRow builds a Vector in the order of COLUMNS, while fromRow
 * reads each value back by column name. The two directions therefore agree only while COLUMNS and
 * toRow list the fields in the same order. Extra information travels as one string, written by
 * formatProperties and read back by parseProperties.
 */
package PrilaTro;

import java.util.Hashtable;
import java.util.Vector;

class ProcedureResultSet extends RowMapper {

    public static ColumnDef CATALOG_NAME = new ColumnDef("CatalogName", 0);
    public static ColumnDef SCHEMA_NAME = new ColumnDef("SchemaName", 1);
    public static ColumnDef PROCEDURE_NAME = new ColumnDef("ProcedureName", 2);
    public static ColumnDef PROCEDURE_TYPE = new ColumnDef("ProcedureType", 3);
    public static ColumnDef DESCRIPTION = new ColumnDef("Description", 4);
    /**
     * The only column declared with an explicit type and width, a string of 65535, holding the
     * flattened extra-information properties.
     */
    public static ColumnDef EXTRA_INFO = new ColumnDef("ExtraInfo", 5, "string", 65535);
    public static ColumnDef[] COLUMNS = new ColumnDef[]{
            CATALOG_NAME,
            SCHEMA_NAME,
            PROCEDURE_NAME,
            PROCEDURE_TYPE,
            DESCRIPTION,
            EXTRA_INFO
    };

    @Override
    public ColumnDef[] getColumns() {
        return COLUMNS;
    }

    @Override
    public Vector toRow(Object line) {

        ProcedureInfo func = (ProcedureInfo) line;

        Vector row = new Vector();
        row.add(func.getCatalog());
        row.add(func.getSchema());
        row.add(func.getName());
        row.add(func.getType());
        row.add(func.getDescription());
        row.add(formatProperties(func.getExtraInfo()));

        return row;
    }

    @Override
    public Object fromRow(DataRow dr)
            throws Exception {
        String catalog = readString(dr, CATALOG_NAME.name, null);
        String schema = readString(dr, SCHEMA_NAME.name, null);
        String procName = readString(dr, PROCEDURE_NAME.name, null);
        String procType = readString(dr, PROCEDURE_TYPE.name, null);
        String description = readString(dr, DESCRIPTION.name, null);

        String extraInfo = readString(dr, EXTRA_INFO.name, null);

        // The flattened extra-information string is turned back into a Hashtable of properties for
        // the new ProcedureInfo.
        Hashtable props = parseProperties(extraInfo);

        return new ProcedureInfo(catalog, schema, procName, procType, description, props);
    }
}
