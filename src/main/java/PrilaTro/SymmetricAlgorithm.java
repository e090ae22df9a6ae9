/*
 * A symmetric (secret key) algorithm as a crypto provider hands it out.
 */
package PrilaTro;

interface SymmetricAlgorithm {
}
