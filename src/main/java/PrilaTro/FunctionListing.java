/*
 * Lists the functions and procedures in a PostgreSQL-style catalog by joining pg_proc to
 * pg_namespace, optionally limited to one schema. The constructor builds the SQL once from the
 * server version. readProcedures then runs it and turns each row into a ProcedureInfo plus an
 * array of ProcedureColumn entries for its return value, arguments and result columns. Helper
 * methods parse the text-array columns for argument types, names and modes. When a value is empty
 * or malformed, they fall back to generated names, mode 1 or the caller's defaults. createRowReader
 * exposes the same query through a ResultSource.
 */
package PrilaTro;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class FunctionListing extends MetadataQuery {

    private static String FUNCTION_TYPE = "FUNCTION";
    private static String PROCEDURE_TYPE = "PROCEDURE";

    /**
     * The version passed here decides which columns the query selects, and readProcedures repeats
     * the same version check when reading them by position, so both must stay in step.
     */
    protected FunctionListing(String catalog, String schemaPattern, PgConnection connection) {
        super(buildQuery(catalog, schemaPattern, connection.getServerMajorVersion(), connection
                .getServerMinorVersion()), connection);
    }

    /**
     * Columns 0 to 7 are always selected. proargnames becomes column 8 from major version 8, and
     * proargmodes and proallargtypes become 9 and 10 from version 8.1.
     */
    private static String buildQuery(String catalog, String schemaPattern, int majorVersion, int minorVersion) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT current_database(), n.nspname, p.proname, pronargs, proretset, p.prorettype, proargtypes, p.prosrc");
        if (majorVersion >= 8) {
            builder.append(", proargnames");
            if (majorVersion > 8 || minorVersion >= 1) {
                builder.append(", proargmodes, proallargtypes");
            }
        }
        builder.append("\nFROM    pg_catalog.pg_namespace n\n")
                .append("JOIN    pg_catalog.pg_proc p\n")
                .append("ON      p.pronamespace = n.oid\n");
        // The schema name is bound as a value and compared by equality.
        if (!StringUtil.isNullOrEmpty(schemaPattern)) {
            builder.append("WHERE n.nspname = ").append(bind(schemaPattern));
        }
        return builder.toString();
    }

    /**
     * Fills columns with one entry per returned ProcedureInfo, keyed by that object, and returns
     * the procedures in row order. Column numbers start at 1 and run across return, argument and
     * extra result columns in the order they are added.
     */
    public ProcedureInfo[] readProcedures(Hashtable<ProcedureInfo, ProcedureColumn[]> columns) throws Exception {
        execute(-1);
        List<ProcedureInfo> funcList = new ArrayList<>();
        while (next()) {
            String proc_catalog = (String) getValue(0);
            String proc_schema = (String) getValue(1);
            String proc_name = (String) getValue(2);
            int pronargs = (Integer) getTypedValue(3, Types.INTEGER);
            boolean returnSet = (Boolean) getTypedValue(4, Types.BOOLEAN);
            int returnType = (Integer) getTypedValue(5, Types.INTEGER);
            String proargtypesStr = (String) getRawValue(6);
            String prosrc = (String) getRawValue(7);
            String[] argNames = null;
            int[] argTypes = null;
            int[] argMode = null;
            // proargtypes is space separated; a blank value yields pronargs zeros.
            argTypes = parseTypes(proargtypesStr, new int[pronargs], true);
            if (getConnection().getServerMajorVersion() >= 8) {
                if (getConnection().getServerMajorVersion() > 8 || getConnection().getServerMinorVersion() >= 1) {
                    String proargmodesStr = (String) getRawValue(9);
                    String proallargtypesStr = (String) getRawValue(10);
                    // When proallargtypes is present it replaces the earlier list, and pronargs is
                    // reset to its length before modes and names are parsed.
                    argTypes = parseTypes(proallargtypesStr, argTypes, false);
                    pronargs = argTypes.length;
                    argMode = parseArgModes(pronargs, proargmodesStr);
                } else {
                    argMode = defaultArgModes(pronargs);
                }
                String proargnamesStr = (String) getRawValue(8);
                argNames = parseArgNames(pronargs, proargnamesStr);
            }
            // Below major version 8 neither names nor modes are read, so every argument gets $1,
            // $2, ... and mode 1.
            if (argNames == null) {
                argNames = defaultArgNames(pronargs);
            }
            if (argMode == null) {
                argMode = defaultArgModes(pronargs);
            }
            String procRetType = resolveTypeName(returnType, getConnection(), true);

            // -99 marks a return type whose name could not be resolved, and that value selects the
            // set-returning branch below.
            int returnSqlType = StringUtil.isNullOrEmpty(procRetType) ?
                -99 : ColumnMetadataQuery.getSqlType(procRetType, -1);
            List<ProcedureColumn> columnList = new ArrayList<>();
            List<ProcedureColumn> extraReturnCols = null;
            int index = 1;

            String procType;
            // For a set-returning function with an unresolved return type, the return type OID,
            // as text, is looked up as a row type through getPrimaryKeys. Any failure there is
            // swallowed and leaves primcols null. The connection is released in finally however
            // the lookup ends.
            if (returnSet && returnSqlType == -99) {
                try {
                    ColumnInfo[] primcols = null;
                    try {
                        primcols = getConnection().getPrimaryKeys(proc_catalog, proc_schema, String.valueOf(returnType));
                    } catch (Exception e) {
                    }
                    if (primcols != null) {

                        extraReturnCols = new ArrayList<>();
                        // Key columns are numbered after the arguments: with two arguments they
                        // start at 3.
                        int idx = index + pronargs;
                        for (ColumnInfo primcol : primcols) {
                            ProcedureColumn col = makeColumn(idx++, proc_catalog, proc_schema, proc_name, primcol.getName(),
                                    primcol.getSqlType(), 3);
                            extraReturnCols.add(col);
                        }
                    } else {

                        // Without key columns, a single returnSet column takes index 1 and pushes
                        // the arguments to 2 and up.
                        columnList.add(makeColumn(index++, proc_catalog, proc_schema, proc_name, "returnSet", returnSqlType, 3));
                    }
                } finally {
                    getConnection().closeAuxConnection();
                }
                procType = FUNCTION_TYPE;
            } else if (StringUtil.textEquals(procRetType, "void")) {
                procType = PROCEDURE_TYPE;
            } else {
                procType = FUNCTION_TYPE;

                // Any other function gets a returnValue column first, so a two-argument function
                // numbers its columns 1, 2, 3.
                columnList.add(makeColumn(index++, proc_catalog, proc_schema, proc_name, "returnValue", returnSqlType, 5));
            }

            // Reads argNames, argTypes and argMode at the same position, so each is indexed up to
            // pronargs minus one.
            for (int i = 0; i < pronargs; i++) {
                columnList.add(makeColumn(index++, proc_catalog, proc_schema, proc_name, argNames[i], argTypes[i], argMode[i]));
            }

            if (extraReturnCols != null) {
                for (ProcedureColumn extraReturnCol : extraReturnCols) {
                    columnList.add(extraReturnCol);
                }
            }

            ProcedureInfo procedure = new ProcedureInfo(proc_catalog, proc_schema, proc_name, procType, prosrc, null);
            funcList.add(procedure);

            columns.put(procedure, columnList.toArray(new ProcedureColumn[columnList.size()]));
        }

        return funcList.toArray(new ProcedureInfo[funcList.size()]);
    }

    /**
     * Placeholders {0} to {3} of the pattern receive catalog, schema, function and column name.
     * Width, decimal digits, buffer length and type name all derive from sqlType through
     * SqlTypeInfo.
     */
    private ProcedureColumn makeColumn(int index, String catalog, String schema, String func, String colName, int sqlType,
            int jdbcArgType)
            throws Exception {
        String qualName = "[{0}].[{1}].[{2}].[@{3}]";
        qualName = StringUtil.format(qualName, new String[]{catalog, schema, func, colName});
        int colWidth = SqlTypeInfo.getColumnSize(sqlType);
        int decimalDigits = SqlTypeInfo.getDecimalDigits(sqlType);
        int buffLength = SqlTypeInfo.getBufferLength(SqlTypeInfo.getOctetLength(sqlType, colWidth), colWidth);
        String typeName = SqlTypeInfo.getTypeName(sqlType, "");
        return new ProcedureColumn(index, qualName, catalog, schema, func, colName, jdbcArgType, sqlType, colWidth,
                buffLength, decimalDigits, true, typeName, "", null);
    }

    /**
     * Parses a braced, comma-separated name list. A null, empty, unbraced or unsplittable value
     * falls back to $1..$n for pronargs. Blank entries become $ followed by their one-based
     * position, and the result length follows the list, not pronargs.
     */
    private String[] parseArgNames(int pronargs, String proargnamesStr) {
        String[] argNames;

        if (StringUtil.isNullOrEmpty(proargnamesStr)) {
            return defaultArgNames(pronargs);
        }
        if (proargnamesStr.startsWith("{") && proargnamesStr.endsWith("}")) {
            String names = proargnamesStr.substring(1, proargnamesStr.length() - 1);

            if (StringUtil.isNullOrEmpty(names)) {
                return defaultArgNames(pronargs);
            }
            String[] proargnames = StringUtil.split(names, ",");
            if (proargnames == null) {
                return defaultArgNames(pronargs);
            }

            argNames = new String[proargnames.length];
            for (int i = 0; i < argNames.length; i++) {
                String argname = proargnames[i];
                if (StringUtil.isNullOrEmpty(argname)) {
                    argname = "$" + (i + 1);
                }
                argNames[i] = argname;
            }

        } else {
            argNames = defaultArgNames(pronargs);
        }
        return argNames;
    }

    /**
     * Generates one-based positional names: 3 arguments give $1, $2, $3, and zero gives an empty
     * array.
     */
    private String[] defaultArgNames(int pronargs) {
        String[] argNames;
        argNames = new String[pronargs];
        for (int i = 1; i <= pronargs; i++) {
            argNames[i - 1] = "$" + i;
        }
        return argNames;
    }

    /**
     * With spaceSeparated the string is split on spaces; otherwise it must be in braces and is
     * split on commas. Each entry is read as an integer (0 if unparsable), resolved to a type name
     * and mapped to a SQL type, with -99 for an unresolved name. An exception leaves that slot at
     * 0. Blank or unbraced input returns defaultTypes unchanged.
     */
    private int[] parseTypes(String typestr, int[] defaultTypes, boolean spaceSeparated) {
        if (StringUtil.isNullOrEmpty(typestr)) {
            return defaultTypes;
        }

        String[] types = null;
        if (spaceSeparated) {
            types = StringUtil.split(typestr, " ");
        } else {
            if (typestr.startsWith("{") && typestr.endsWith("}")) {
                String typeList = typestr.substring(1, typestr.length() - 1);
                if (StringUtil.isNullOrEmpty(typeList)) {
                    return defaultTypes;
                }
                types = StringUtil.split(typeList, ",");
            } else {
                return defaultTypes;
            }
        }
        if (types == null) {
            return defaultTypes;
        }
        int[] argTypes = new int[types.length];
        for (int i = 0; i < argTypes.length; i++) {
            try {
                int proargtype = StringUtil.toInt(types[i], 0);
                String argType = resolveTypeName(proargtype, getConnection(), true);
                argTypes[i] = StringUtil.isNullOrEmpty(argType) ?
                    -99 : ColumnMetadataQuery.getSqlType(argType, -1);
            } catch (Exception e) {
            }
        }
        return argTypes;
    }

    // proargmodes letters: i = IN (1), o = OUT (4), b = INOUT (2), v = VARIADIC (1), t = TABLE (3)
    private int[] parseArgModes(int pronargs, String proargmodesStr) {
        int[] argModes;
        if (StringUtil.isNullOrEmpty(proargmodesStr)) {
            return defaultArgModes(pronargs);
        }
        if (proargmodesStr.startsWith("{") && proargmodesStr.endsWith("}")) {
            String argmodes = proargmodesStr.substring(1, proargmodesStr.length() - 1);
            if (StringUtil.isNullOrEmpty(argmodes)) {
                return defaultArgModes(pronargs);
            }
            String[] argmodidx = StringUtil.split(argmodes, ",");
            if (argmodidx == null) {
                return defaultArgModes(pronargs);
            }

            argModes = new int[argmodidx.length];
            for (int i = 0; i < argModes.length; i++) {
                // Other letters map to 0, and the array length follows the parsed list rather than
                // pronargs.
                int mod = 0;
                if (StringUtil.textEquals(argmodidx[i], "i")) {
                    mod = 1;
                } else if (StringUtil.textEquals(argmodidx[i], "o")) {
                    mod = 4;
                } else if (StringUtil.textEquals(argmodidx[i], "b")) {
                    mod = 2;
                } else if (StringUtil.textEquals(argmodidx[i], "v")) {
                    mod = 1;
                } else if (StringUtil.textEquals(argmodidx[i], "t")) {
                    mod = 3;
                }
                argModes[i] = mod;
            }

        } else {
            argModes = defaultArgModes(pronargs);
        }
        return argModes;
    }

    /**
     * Every argument defaults to mode 1, which is IN in the letter mapping above.
     */
    private int[] defaultArgModes(int pronargs) {
        int[] argModes;
        argModes = new int[pronargs];
        for (int i = 0; i < pronargs; i++) {
            argModes[i] = 1;
        }
        return argModes;
    }

    /**
     * Hands the same SQL, connection and this listing to a ResultSource and reads it as a
     * RowSource, passing closeOnEnd through unchanged.
     */
    @Override
    protected RowSource createRowReader(QueryOptions values, boolean closeOnEnd) throws Exception {
        return RowReaders.create(new ResultSource(closeOnEnd, getSql(), getConnection(), this));
    }
}
