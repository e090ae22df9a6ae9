/*
 * A random number generator as a crypto provider hands it out.
 */
package PrilaTro;

interface RandomNumberGenerator {
}
