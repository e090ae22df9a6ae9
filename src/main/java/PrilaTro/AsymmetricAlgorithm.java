/*
 * An asymmetric (public key) algorithm as a crypto provider hands it out.
 */
package PrilaTro;

interface AsymmetricAlgorithm {
}
