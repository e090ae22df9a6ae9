/*
 * A named scope of script values kept at one ScopeLevel.
 */
package PrilaTro;

interface LevelScope {

    String getName();
}
