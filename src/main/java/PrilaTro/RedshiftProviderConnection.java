/*
 * The provider connection of the Redshift driver: PostgreSQL's provider rules under a name, which
 * its sessions carry as their connection name.
 */
package PrilaTro;

public class RedshiftProviderConnection extends PgsqlBase implements ProviderConnection {
	public RedshiftProviderConnection(String name) {
		setProperty("_userconnection", name);
	}
}
