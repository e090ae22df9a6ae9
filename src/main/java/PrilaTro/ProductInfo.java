/*
 * Names the product in messages such as ErrorMessages.syntaxErrorInSql.
 */
package PrilaTro;

class ProductInfo {
	public static String productName = "Amazon Redshift";
}
