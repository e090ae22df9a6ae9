/*
 * The extension a started connection registers for the engine's connection level.
 */
package PrilaTro;

public class ConnectionExtension {
}
