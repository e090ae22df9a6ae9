/*
 * The extension a started connection registers for the engine's session level.
 */
package PrilaTro;

public class SessionExtension {
}
