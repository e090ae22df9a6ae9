/*
 * Declares no members beyond those inherited from ProviderBase.
 */
package PrilaTro;

class PgsqlBase extends ProviderBase {
}
