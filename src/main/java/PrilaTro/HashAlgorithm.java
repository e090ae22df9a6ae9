/*
 * A hash (digest) algorithm as a crypto provider hands it out.
 */
package PrilaTro;

interface HashAlgorithm {
}
