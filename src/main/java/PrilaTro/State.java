/*
 * One state yielded by a StateSequence.
 */
package PrilaTro;

abstract class State<T> {
}
