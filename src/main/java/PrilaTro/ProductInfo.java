/*
 * Names the product in messages such as ErrorMessages.syntaxErrorInSql.
 */
package PrilaTro;

public class ProductInfo {
	public static String productName = "Amazon Redshift";
}
