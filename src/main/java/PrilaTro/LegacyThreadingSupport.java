/*
 * The threading factory for JDK level 1.
 */
package PrilaTro;

final class LegacyThreadingSupport extends ThreadingSupport {
}
