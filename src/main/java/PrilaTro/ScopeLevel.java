/*
 * The levels at which a script scope can hold its values.
 */
package PrilaTro;

enum ScopeLevel {
    THREAD_LEVEL, PROCESS_LEVEL
}
