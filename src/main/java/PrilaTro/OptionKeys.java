/*
 * The names of the engine's options.
 */
package PrilaTro;

enum OptionKeys {
	TEXT_FORMAT
}
