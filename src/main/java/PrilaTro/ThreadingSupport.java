/*
 * The threading factory TimeoutSettings picks once for the detected JDK level.
 */
package PrilaTro;

abstract class ThreadingSupport {
}
