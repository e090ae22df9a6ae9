/*
 * Example: connects through DriverManager, runs the SQL given on the command line and prints the
 * rows, tab-separated under a header of column labels. The connection URL comes from the system
 * property "url", else the local PostgreSQL that stands in for the Redshift cluster.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class Query {
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: Query \"SQL\"");
			System.exit(2);
		}
		String url = System.getProperty("url",
				"jdbc:redshift:Server=127.0.0.1;Port=5432;User=rs_md5;Password=rs_secret;Database=postgres;");
		try (Connection connection = DriverManager.getConnection(url);
				Statement statement = connection.createStatement()) {
			if (!statement.execute(args[0])) {
				System.out.println(statement.getUpdateCount() + " row(s) affected");
				return;
			}
			try (ResultSet rows = statement.getResultSet()) {
				ResultSetMetaData meta = rows.getMetaData();
				StringBuilder line = new StringBuilder();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					line.append(i > 1 ? "\t" : "").append(meta.getColumnLabel(i));
				}
				System.out.println(line);
				while (rows.next()) {
					line.setLength(0);
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						line.append(i > 1 ? "\t" : "").append(rows.getString(i));
					}
					System.out.println(line);
				}
			}
		}
	}
}
