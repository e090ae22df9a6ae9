/*
 * Builds one catalog query that joins information_schema.columns with pg_class, pg_namespace,
 * pg_attribute, column descriptions, primary-key indexes and foreign-key constraints, and turns
 * each result row into a ColumnInfo. The static blocks set the positions of the SELECT list and
 * load lookup tables for java.sql.Types codes, fixed sizes and serial types; buildColumnsQuery and
 * getColumns both depend on those positions. getColumns reads every row and derives the type,
 * size, scale and precision of each column. For each table with a foreign-key column,
 * addForeignKeyReferences then runs a second query and uses parseForeignKey to attach reference
 * text to matching columns.
 */
package PrilaTro;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class ColumnMetadataQuery extends MetadataQuery {

    /**
     * Keys into the attribute table of every ColumnInfo; getColumns stores the raw data_type text
     * and the table OID under them.
     */
    public static final String NATIVE_TYPE_KEY = "native type";
    public static final String TABLE_OID_KEY = "table OID";


    /**
     * Returned by getColumnSize for VARCHAR types with no fixed size and no positive reported
     * length, and when the split type name has no parts.
     */
    private static int defaultColumnSize = 256;
    /**
     * Ordered information_schema.columns names; buildColumnsQuery emits them in this order, so
     * each *_INDEX below is also that value's position in a result row.
     */
    private static List<String> columnNames = new ArrayList();

    /**
     * Each index is assigned in the static block as the list size just before its name is added,
     * so it always matches the name's position; reordering the adds moves all of them together.
     */
    private static final int COLUMN_NAME_INDEX;
    private static final int TABLE_NAME_INDEX;
    private static final int TABLE_SCHEMA_INDEX;
    private static final int ORDINAL_POSITION_INDEX;
    private static final int IS_NULLABLE_INDEX;
    private static final int DATA_TYPE_INDEX;
    private static final int CHAR_MAX_LENGTH_INDEX;
    private static final int NUMERIC_PRECISION_INDEX;
    private static final int NUMERIC_SCALE_INDEX;
    private static final int TABLE_CATALOG_INDEX;

    // индекс столбца pgd.description, следующего за столбцами information_schema
    private static final int fixedColumnCount;
    // индекс столбца a.attrelid; за ним идут i.indisprimary и con.confrelid
    private static final int tableOidIndex;

    static {
        // The pattern is: take the size, then add the name. Ten names give indexes 0 to 9, and
        // fixedColumnCount ends at 10.
        COLUMN_NAME_INDEX = columnNames.size();
        columnNames.add("column_name");
        TABLE_NAME_INDEX = columnNames.size();
        columnNames.add("table_name");
        TABLE_SCHEMA_INDEX = columnNames.size();
        columnNames.add("table_schema");
        ORDINAL_POSITION_INDEX = columnNames.size();
        columnNames.add("ordinal_position");
        IS_NULLABLE_INDEX = columnNames.size();
        columnNames.add("is_nullable");
        DATA_TYPE_INDEX = columnNames.size();
        columnNames.add("data_type");
        CHAR_MAX_LENGTH_INDEX = columnNames.size();
        columnNames.add("character_maximum_length");
        NUMERIC_PRECISION_INDEX = columnNames.size();
        columnNames.add("numeric_precision");
        NUMERIC_SCALE_INDEX = columnNames.size();
        columnNames.add("numeric_scale");
        TABLE_CATALOG_INDEX = columnNames.size();
        columnNames.add("table_catalog");
        // Position 10 is pgd.description, appended after the loop; tableOidIndex 11 is a.attrelid,
        // 12 is i.indisprimary and 13 is con.confrelid. Adding a name above shifts all of these in
        // step with the SQL.
        fixedColumnCount = columnNames.size();
        tableOidIndex = fixedColumnCount + 1;
    }

    //следующий массив -- TYPE INFO
    //каждый 'строка' массива соответствует :
    //0 - тип данных
    //1 - соответствующий этому типу данных java.sql тип
    //2 - точность (необязательно)
    private static Object[] TYPE_INFO = new Object[]{
            new Object[]{"text", Types.VARCHAR, 8190},
            new Object[]{"character varying", Types.VARCHAR},
            new Object[]{"varchar", Types.VARCHAR},
            new Object[]{"char", Types.VARCHAR},
            new Object[]{"character", Types.VARCHAR},
            new Object[]{"bpchar", Types.VARCHAR},
            new Object[]{"json", Types.VARCHAR},
            new Object[]{"macaddr",Types.VARCHAR,17},
            new Object[]{"xml", Types.VARCHAR},
            new Object[]{"uuid", Types.VARCHAR},
            new Object[]{"tsquery", Types.VARCHAR},
            new Object[]{"tsvector", Types.VARCHAR},
            new Object[]{ "txid_snapshot", Types.VARCHAR},
            new Object[]{"cidr",Types.VARCHAR,50},
            new Object[]{"inet",Types.VARCHAR,50},

            new Object[]{"smallint", Types.SMALLINT},
            new Object[]{"int2", Types.SMALLINT},
            new Object[]{"smallserial", Types.SMALLINT},
            new Object[]{"serial2", Types.SMALLINT},

            new Object[]{"integer", Types.INTEGER},
            new Object[]{"int", Types.INTEGER},
            new Object[]{"int4", Types.INTEGER},
            new Object[]{"serial", Types.INTEGER},
            new Object[]{"serial4", Types.INTEGER},

            new Object[]{"bigint", Types.BIGINT},
            new Object[]{"int8", Types.BIGINT},
            new Object[]{"bigserial", Types.BIGINT},
            new Object[]{"serial8", Types.BIGINT},

            new Object[]{"bit" ,Types.VARCHAR},
            new Object[]{"bit varying",Types.VARCHAR},
            new Object[]{"varbit",Types.VARCHAR},
            new Object[]{"bytea",Types.BINARY},
            new Object[]{"jsonb",Types.BINARY},

            new Object[]{"boolean", Types.BOOLEAN},
            new Object[]{"bool", Types.BOOLEAN},

            new Object[]{"date", Types.DATE},

            new Object[]{"interval", Types.TIME},
            new Object[]{"time", Types.TIME},
            new Object[]{"timetz", Types.VARCHAR},
            new Object[]{"timestamp", Types.TIMESTAMP},
            new Object[]{"timestamptz", Types.TIMESTAMP},

            new Object[]{"real", Types.FLOAT},
            new Object[]{"float4", Types.FLOAT},
            new Object[]{"double", Types.DOUBLE},
            new Object[]{"double precision", Types.DOUBLE},
            new Object[]{"float8", Types.FLOAT},
            new Object[]{"numeric", Types.DECIMAL},
            new Object[]{"decimal", Types.DECIMAL},
            new Object[]{"refcursor",Types.VARCHAR, 63},
            new Object[] { "name", Types.VARCHAR , 63},
            new Object[] { "money", Types.DECIMAL },


    };
    /**
     * Maps a lowercase type name to its java.sql.Types code; getSqlType looks up only the first
     * part of the name.
     */
    private static Hashtable<String, Integer> typeSqlTypes = new Hashtable();
    /**
     * Holds the optional third element of each row, or -1 when a row has none. For example "text"
     * gives 8190 and "varchar" gives -1, which tells getColumnSize to use the reported length
     * instead.
     */
    private static Hashtable<String, Integer> typePrecisions = new Hashtable();
    /**
     * Only the keys matter; the values are placeholder objects.
     */
    private static Hashtable<String, Object> serialTypes = new Hashtable();

    static {
        // A later TYPE_INFO row with the same name would replace an earlier one in both tables.
        for (Object e : TYPE_INFO) {
            typeSqlTypes.put((String) ((Object[])e)[0], ((Integer) ((Object[])e)[1]));
            typePrecisions.put((String) ((Object[])e)[0], ((Object[])e).length > 2 ? ((Integer) ((Object[])e)[2]) : -1);
        }
        serialTypes.put("smallserial", new Object());
        serialTypes.put("serial", new Object());
        serialTypes.put("bigserial", new Object());
        serialTypes.put("serial2", new Object());
        serialTypes.put("serial4", new Object());
        serialTypes.put("serial8", new Object());
    }


    /**
     * The SELECT list is the ten c.* columns followed by description, attrelid, indisprimary and
     * confrelid, in exactly the order that getColumns indexes. The pg_class join is narrowed in
     * one of three ways: by the composite type OID for temporary tables, by appendTableFilter when
     * type is given, or by table name otherwise. The schema filter goes in WHERE, and rows come
     * back sorted by ordinal_position.
     */
    private static String buildColumnsQuery(String catalog, String schema, String table, String type, boolean isTmpTable) {
        StringBuilder sb = new StringBuilder("SELECT ");
        int numColumns = 0;
        for (String col : columnNames) {
            // Adds a comma before every name except the first.
            if (numColumns++ > 0) {
                sb.append(", ");
            }
            sb.append("c.").append(col);
        }
        // These four trailing columns must keep this order, because fixedColumnCount and
        // tableOidIndex point to them.
        sb.append(", pgd.description\n");
        sb.append(", a.attrelid, i.indisprimary, con.confrelid\n");
        sb.append("FROM information_schema.columns c\n");
        // Here type must be a number: Long.parseLong throws NumberFormatException on other text.
        // The subquery picks the relation behind the composite type with that OID, and no catalog,
        // schema or table filter is added in this branch.
        if ((isTmpTable) && type != null) {

            sb.append("  JOIN (SELECT r.oid, r.relname, r.relnamespace FROM pg_class r, pg_type pt WHERE r.oid = pt.typrelid AND pt.typtype='c' AND pt.oid =").append(Long.parseLong(type.trim())).append(" ) r");
            // This parenthesis, like the ones opened in the else branch, is closed by the relname
            // condition after the branches.
            sb.append(" ON (");
        } else {
            sb.append("  JOIN pg_class r ON (");
            // With a type, the join is keyed on r.oid equal to whatever appendTableFilter appends;
            // its returned builder replaces sb.
            if (type != null) {
                sb.append("r.oid= ");
                sb = appendTableFilter(sb, catalog, schema, table, type);             
                
            } else {
                // Without a type, the table argument filters c.table_name through
                // appendColumnFilter.
                appendColumnFilter(sb, columnNames.get(TABLE_NAME_INDEX), table, "c.");
            }
            // Joins the filter above to the shared relname condition; the temporary-table branch
            // has no filter, so it has no AND.
            sb.append(" AND ");
        }

        // Closes the ON clause in every branch and ties the pg_class row to the column's table
        // name.
        sb.append("r.relname=").append("c.").append(columnNames.get(TABLE_NAME_INDEX)).append(")\n");
        // Also matching nspname stops a table with the same name in another schema from joining.
        sb.append("  JOIN pg_namespace ns ON (ns.oid = r.relnamespace AND c.table_schema= ns.nspname)\n");
        // Ties the column to its pg_attribute row, so a.attnum and a.attrelid are available to the
        // later joins.
        sb.append("  JOIN pg_attribute a ON (a.attrelid=r.oid").append(" AND a.attname=").append("c.").append(columnNames.get(COLUMN_NAME_INDEX)).append(")\n");
        // A left join keeps columns that have no comment; for them pgd.description is null.
        sb.append("  LEFT JOIN pg_catalog.pg_description pgd ON (pgd.objsubid=c.ordinal_position AND pgd.objoid=r.oid)\n");
        // Tests whether attnum is a whole item of the indkey list by padding both sides with one
        // space. For indkey "1 12" and attnum 2, the strings are " 1 12 " and " 2 ", strpos gives
        // 0, and there is no match; attnum 12 finds " 12 ". Only primary indexes join, so
        // indisprimary is true or null.
        sb.append("  LEFT JOIN pg_index i ON (a.attrelid=i.indrelid").append("\n     AND i.indrelid=r.oid AND strpos(rpad(lpad(textin(int2vectorout(i.indkey)),length(textin(int2vectorout(i.indkey)))+1),length(textin(int2vectorout(i.indkey)))+2), rpad(lpad(a.attnum::text,length(a.attnum::text)+1),length(a.attnum::text)+2))>0");
        sb.append("\n     AND i.indisprimary");
        sb.append(")\n");
        // Applies the same space-padding test to conkey, joined with spaces, for foreign-key
        // constraints; confrelid is non-null only for columns inside a foreign key.
        sb.append("   LEFT JOIN pg_constraint con ON (con.contype  = 'f' AND  r.oid = con.conrelid\n           AND strpos(rpad(lpad(array_to_String(con.conkey, ' '),length(array_to_String(con.conkey, ' '))+1),length(array_to_String(con.conkey, ' '))+2), rpad(lpad(a.attnum::text,length(a.attnum::text)+1),length(a.attnum::text)+2))>0)\n");

        // With a schema, the filter is on c.table_schema; otherwise appendSchemaFilter supplies
        // the condition and its returned builder replaces sb.
        if (!StringUtil.isNullOrEmpty(schema)) {
            appendColumnFilter(sb.append(" WHERE "), columnNames.get(TABLE_SCHEMA_INDEX), schema, "c.");
        } else {
            sb = appendSchemaFilter(sb.append(" WHERE "), "c." + columnNames.get(TABLE_SCHEMA_INDEX));
        }
               
        sb.append("\n   ORDER BY ").append("c.").append(columnNames.get(ORDINAL_POSITION_INDEX));
        return sb.toString();
    }

    /**
     * Callers pass String.valueOf results, so SQL NULL arrives as the text "null" and yields the
     * default; all other text goes to StringUtil.toInt.
     */
    private static int parseIntOrDefault(String value, int defaultValue) throws ProcessingException {
        if (value.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        return StringUtil.toInt(value, defaultValue);
    }

    /**
     * "never" and "null" give false whatever the default is.
     */
    private static boolean parseBooleanOrDefault(String value, boolean defaultValue) throws ProcessingException {
        if (value.equalsIgnoreCase("never") || value.equalsIgnoreCase("null")) {
            return false;
        }
        return StringUtil.toBoolean(value, defaultValue);
    }

    /**
     * True only for the six serial names added in the static block.
     */
    private static boolean isSerialType(String typeName) {
        return serialTypes.containsKey(typeName);
    }

    /**
     * Empty names give VARCHAR, and exactly "bit" with length 1 gives BOOLEAN; this comparison is
     * case-sensitive and comes before lowercasing. Otherwise the first part of the lowercased name
     * is looked up: "timestamp without time zone" uses "timestamp" and gives TIMESTAMP, "double
     * precision" uses "double" and gives DOUBLE. Unknown names fall back to VARCHAR.
     */
    public static int getSqlType(String typeName, int length) {
        if (StringUtil.isNullOrEmpty(typeName)) {
            return Types.VARCHAR;
        }
        if ((length == 1) && typeName.equals("bit")) {
            return Types.BOOLEAN;
        }

        String[] parts = StringUtil.split(typeName.toLowerCase(), " ");
        if (typeSqlTypes.containsKey(parts[0])) {
            return typeSqlTypes.get(parts[0]);
        } else {
            return Types.VARCHAR;
        }
    }

    /**
     * A reported scale of 0 or more is kept as it is. With -1, money gives 2 and every other type
     * gets SqlTypeInfo.defaultScale.
     */
    public static int getScale(int initValue, String typeName, int typeId) {
        if (initValue >= 0) {
            return initValue;
        }
        if ((typeId == Types.DECIMAL) && typeName.equals("money")) {
            return 2;
        } else {
            return SqlTypeInfo.defaultScale(typeId);
        }
    }

    /**
     * A reported precision of 0 or more wins; otherwise the default depends on the type and on the
     * column size that getColumns computed first.
     */
    public static int getPrecision(int initValue,int typeId, int colSize) {
        if (initValue >= 0) {
            return initValue;
        }
        return SqlTypeInfo.defaultPrecision(typeId,colSize);
    }

    /**
     * For VARCHAR, a fixed size from TYPE_INFO wins: "text" reported as 100 still gives 8190.
     * Otherwise a positive reported length is used, so "character varying" with 40 gives 40, and
     * anything else gives 256. Other types ignore the reported size and use
     * SqlTypeInfo.defaultColumnSize.
     */
    public static int getColumnSize(int initSize, String typeName, int typeId) {
        String[] parts = StringUtil.split(typeName.toLowerCase(), " ");
        if (parts.length == 0) {
            return defaultColumnSize;
        }
        if (typeId == Types.VARCHAR) {
            if (typePrecisions.containsKey(parts[0])) {
                int prec = typePrecisions.get(parts[0]);
                if (prec>0) {
                    return prec;
                } else {
                    if (initSize>0) {
                        return initSize;
                    }
                }
            }

            return defaultColumnSize;
        } else {
            return SqlTypeInfo.getColumnSize(typeId);
        }

    }

    public ColumnMetadataQuery(String catalog, String schema, String table, String type, boolean isTmpTable, PgConnection connection) throws Exception {
        // buildColumnsQuery is static, so the SQL can be built inside the super() argument before
        // the object exists.
        super(buildColumnsQuery(catalog, schema, table, type, isTmpTable), connection);
    }

    @Override
    protected RowSource createRowReader(QueryOptions values, boolean closeOnCompletion) throws Exception {
        return RowReaders.create(new ResultSource(closeOnCompletion, getConnection(), getLogger(), this));
    }

    /**
     * moveTo(-1) comes before the first next(), so the loop starts from the first row whatever the
     * cursor's earlier position.
     */
    public ColumnInfo[] getColumns() throws Exception {

        moveTo(-1);
        // Keyed by "[tableOID]" plus columnRefKey, with the table OID as value. Only foreign-key
        // rows go in, so it both removes rows repeated by the joins and lists the tables to scan
        // later.
        Hashtable<String, String> foreignKeyColumns = new Hashtable();
        ArrayList<ColumnInfo> result = new ArrayList();
        while (next()) {
            // tableOidIndex reads a.attrelid and tableOidIndex + 2 reads con.confrelid; the latter
            // is "null" for non-foreign-key columns, which parseIntOrDefault turns into -1.
            String tableOID = String.valueOf(getValue(tableOidIndex));
            String referencedTableOID = String.valueOf(getValue(tableOidIndex + 2));

            String columnName = (String) getValue(COLUMN_NAME_INDEX);
            String catalogName = (String) getValue(TABLE_CATALOG_INDEX);
            String schemaName = (String) getValue(TABLE_SCHEMA_INDEX);
            String tableName = (String) getValue(TABLE_NAME_INDEX);
            // Example: catalog dev, schema public, table orders and column id give
            // "[dev][public][orders][id]".
            String columnRefKey = StringUtil.format("[{0}][{1}][{2}][{3}]", new String[] {catalogName,schemaName,tableName,columnName});
            // Only foreign-key rows are checked for duplicates. A column in two constraints comes
            // back twice with the same key, and the second row is skipped; rows outside foreign
            // keys are never skipped.
            if (parseIntOrDefault(referencedTableOID, -1) > 0) {
                String columnID = StringUtil.format("[{0}]{1}", new String[] {tableOID,columnRefKey}); 
                if (foreignKeyColumns.containsKey(columnID)) {
                    continue;
                }
                foreignKeyColumns.put(columnID, tableOID);
            }
            String labelName = tableName;
            String originalColumnName = columnName;
            String isNullable = String.valueOf(getValue(IS_NULLABLE_INDEX));
            boolean isCaseSensitive = true;
            boolean isReadOnly = false;
            // Position fixedColumnCount is pgd.description; the text "null" is passed on as a real
            // null.
            String description = String.valueOf(getValue(fixedColumnCount));
            // tableOidIndex + 1 is i.indisprimary, which is null, and so false, for columns
            // outside the primary key.
            boolean isPrimaryKey = parseBooleanOrDefault(String.valueOf(getValue(tableOidIndex + 1)), false);
            String datatype = String.valueOf(getValue(DATA_TYPE_INDEX));
            String maxLength = String.valueOf(getValue(CHAR_MAX_LENGTH_INDEX));
            String precision = String.valueOf(getValue(NUMERIC_PRECISION_INDEX));
            String digits = String.valueOf(getValue(NUMERIC_SCALE_INDEX));
            String isAutoIncrement = isSerialType(datatype) ? "true" : "false";
            String isSigned = isAutoIncrement;
            String isSearchable = isAutoIncrement;

            // A null length becomes -1, which getSqlType and getColumnSize treat as unknown.
            int maxLengthValue = parseIntOrDefault(maxLength, -1);
            // The order matters: the type decides the size, and getPrecision needs that size. For
            // "character varying" with length 40 and null precision and scale, the result is
            // VARCHAR, size 40, and default scale and precision from SqlTypeInfo.
            int sqlType = getSqlType(datatype, maxLengthValue);
            int displaySize = getColumnSize(maxLengthValue, datatype, sqlType);          
            int numericScale = getScale( parseIntOrDefault(digits, -1), datatype, sqlType);
            int numericPrecision = getPrecision(parseIntOrDefault(precision, -1), sqlType, displaySize);
            String typeName = SqlTypeInfo.getTypeName(sqlType, "");

            Hashtable<String, String> attr = new Hashtable();
            attr.put(NATIVE_TYPE_KEY, datatype);
            attr.put(TABLE_OID_KEY, tableOID);
            // The index is the count of columns kept so far, so skipped duplicates leave no gaps.
            // The reference argument is null here; addForeignKeyReferences may swap in a copy that
            // carries one.
            result.add(new ColumnInfo(result.size(),columnRefKey, catalogName, schemaName, tableName, labelName, columnName, originalColumnName, sqlType, displaySize, numericPrecision, numericScale, typeName, parseBooleanOrDefault(isSigned,false),
                    isCaseSensitive,
                    isReadOnly,
                    parseBooleanOrDefault(isNullable, false),
                    parseBooleanOrDefault(isSearchable, false),
                    isPrimaryKey,
                    parseBooleanOrDefault(isAutoIncrement, false),
                    description.equalsIgnoreCase("null") ? null : description,
                    null,
                    attr));
        }

        // ссылки внешних ключей добавляются один раз для каждой таблицы
        Hashtable completed = new Hashtable();
        for (String tableOID : foreignKeyColumns.values()) {
            if (completed.containsKey(tableOID)) {
                continue;
            }
            // addForeignKeyReferences runs a new statement through this same query object, so it
            // must run only after the loop above has read every column row.
            addForeignKeyReferences(tableOID, result);         
            completed.put(tableOID, tableOID);
        }
        return result.toArray(new ColumnInfo[result.size()]);

    }

    /**
     * Runs a query for all foreign-key constraints of one table, parses each definition, and
     * builds a map from local key column name to its reference strings. Every ColumnInfo of that
     * table whose name is in the map is replaced by a copy that differs only in that reference.
     */
    private void addForeignKeyReferences(String tableOID, ArrayList<ColumnInfo> columns) throws Exception {
        // A null OID does nothing.
        if (tableOID == null) {
            return ;
        }
        StringBuilder sql = new StringBuilder();       
        sql.append(
        
                "SELECT current_database(), current_schema(), pg_get_constraintdef(c.oid)\n"
                +"   FROM   pg_constraint c\n"
                +"       WHERE  c.contype='f' AND c.conrelid=").append(tableOID);
        // Replaces the current result with the constraint rows, then rewinds it to before the
        // first row.
        execute(sql.toString());
        moveTo(-1);
        List<String[]> fkeys = new ArrayList();
        while (next()) {
            String catalog = String.valueOf(getValue(0));
            String schema = String.valueOf(getValue(1));
            // The third value is the pg_get_constraintdef text; it goes to parseForeignKey as the
            // definition.
            String definition = String.valueOf(getValue(2));
            fkeys.add(new String[] {catalog,schema,definition});
        }
        // Maps a local column to its comma-joined references; a column in two constraints gets
        // "ref0,ref1".
        Hashtable<String, String> allrefs = new Hashtable();
        for (int i=0; i<fkeys.size();++i) {
            
            String[] defs = fkeys.get(i);
            List<String> columnReferences = new ArrayList();
            // i numbers the constraint in the "[FK" prefix. columnReferences is filled in the
            // order of the referenced columns, so entry p pairs with local key p.
            Vector keys = parseForeignKey(i, defs[0], defs[1], defs[2], columnReferences);
            if (keys!= null) {
                for (int p=0; p<keys.size();++p) {
                    // The key is trimmed so that a name parsed with spaces around it still matches
                    // getColumnName.
                    String key = ((String) keys.get(p)).trim();
                    StringBuilder joinedReferences = new StringBuilder();
                    if (allrefs.containsKey(key)) {
                        joinedReferences.append(allrefs.get(key)).append(",");                        
                    } 
                    joinedReferences.append(columnReferences.get(p));                                                           
                    allrefs.put(key, joinedReferences.toString());
                }
            }            
        }

        for (int i=0; i<columns.size();++i) {
            ColumnInfo column_info = columns.get(i);
            String cname = column_info.getColumnName();
            if (allrefs.containsKey(cname) && tableOID.equals(column_info.getAttribute(TABLE_OID_KEY))) {
                String cref = allrefs.get(cname);
                // Logs the assignment at level 4.
                getLogger().log("Column '%s' reference is assigned with value: %s", 4,cname, cref);                
                ColumnInfo new_column_info = new ColumnInfo(column_info.getIndex(),
                                        column_info.getKey(),
                                        column_info.getCatalogName(),
                                        column_info.getSchemaName(),
                                        column_info.getTableName(), 
                                        column_info.getLabel(), 
                                        column_info.getColumnName(), 
                                        column_info.getOriginalColumnName(), 
                                        column_info.getSqlType(), 
                                        column_info.getColumnSize(), 
                                        column_info.getPrecision(), 
                                        column_info.getScale(), 
                                        column_info.getTypeName(), 
                                        column_info.isSigned(), 
                                        column_info.isCaseSensitive(), 
                                        column_info.isReadOnly(), 
                                        column_info.isNullable(), 
                                        column_info.isSearchable(), 
                                        column_info.isPrimaryKey(), 
                                        column_info.isAutoIncrement(), 
                                        column_info.getDescription(), 
                                        column_info.getCasePattern(), 
                                        cref,
                                        column_info.getAttributes());
                
                // Replaces the entry at the same position, so the list order and indexes do not
                // change.
                columns.set(i, new_column_info);
            }
        }        
    }
    /**
     * Parses text shaped like "FOREIGN KEY (a) REFERENCES t(x)". Any step that does not find the
     * expected keyword or parenthesis returns null, and the caller then skips the constraint.
     * Otherwise it adds one reference per referenced column to columnReferences and returns the
     * local key columns.
     */
    private Vector parseForeignKey(int index, String catalog, String schema, String fkconstraint_def, List<String> columnReferences) throws Exception {        
        String[] parts = StringUtil.split(fkconstraint_def,"FOREIGN KEY");
        if (parts.length<2) {
            return null;
        }
        parts = StringUtil.split(parts[1],"REFERENCES");
        if (parts.length<2) {
            return null;
        } 
        String keys = parts[0];
        // The key list between the two keywords must start with "(" and end with ")".
        if (!keys.startsWith("(") || !keys.endsWith(")")) {
            return null;
        }        
        // Whatever comes before the first "(" is the table name, which may be qualified; the rest
        // is the referenced column list.
        parts = StringUtil.split(parts[1],"(");
        if (parts.length<2) {
            return null;
        } 
        String foreign_table_name = parts[0];
        String foreign_table_schema = null;
        String foreign_table_catalog = null;
        // The last part of a qualified name is read as the table, the part before it as the
        // schema, and the part before that as the catalog.
        String[] name_parts = Identifiers.splitQualified(new TextReader(parts[0]));
        int local_len = name_parts.length-1;
        if (local_len>=0) {
            foreign_table_name = name_parts[local_len--];
        }
        if (local_len>=0) {
            foreign_table_schema = name_parts[local_len--];
        }
        if (local_len>=0) {
            foreign_table_catalog = name_parts[local_len--];
        }
        // A missing schema or catalog falls back to current_schema() or current_database() from
        // the constraint query.
        if (StringUtil.isNullOrEmpty(foreign_table_schema)) {
            foreign_table_schema = schema;
        }
        if (StringUtil.isNullOrEmpty(foreign_table_catalog)) {
            foreign_table_catalog = catalog;
        }
        String referenced = parts[1];
        if (!referenced.endsWith(")")) {
            return null;
        }
        // Drops the closing parenthesis before splitting the list on commas.
        referenced = referenced.substring(0, referenced.length()-1);
        DelimitedParser splitter_ref = new DelimitedParser(referenced,",",false);
        Vector referenced_columns = splitter_ref.parse().get(0);
        DelimitedParser splitter = new DelimitedParser(keys.substring(1, keys.length()-1), ",", false);
        Vector keys_columns = splitter.parse().get(0);
        // For constraint 0 with key a, the prefix is "[FK0_a]=", and referenced column x of table
        // t becomes "[FK0_a]=[cat].[sch].[t].[x]".
        StringBuilder ref = new StringBuilder().append("[FK").append(index);
        for (String key : (Vector<String>) keys_columns) {
            ref.append("_").append(key);
        }
        ref.append("]=");
        StringBuilder localRef = new StringBuilder();
        for (String referenced_column : (Vector<String>) referenced_columns) {
            // One builder is reused for all entries, so it is cleared first and each entry holds
            // exactly one target.
            localRef.setLength(0);
            localRef.append(ref);
            localRef.append("[").append(foreign_table_catalog).append("].[").append(foreign_table_schema).append("].[").append(foreign_table_name).append("].[");
            localRef.append(referenced_column.trim());
            localRef.append("]");
            columnReferences.add(localRef.toString());           
        }
        return keys_columns;
    }
}
