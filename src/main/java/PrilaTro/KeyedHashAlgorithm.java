/*
 * A keyed hash (MAC) algorithm as a crypto provider hands it out.
 */
package PrilaTro;

interface KeyedHashAlgorithm {
}
