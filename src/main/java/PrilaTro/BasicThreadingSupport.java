/*
 * The threading factory for JDK levels 2 and 3.
 */
package PrilaTro;

final class BasicThreadingSupport extends ThreadingSupport {
}
