/*
 * The threading factory for JDK level 4 and higher.
 */
package PrilaTro;

final class ModernThreadingSupport extends ThreadingSupport {
}
