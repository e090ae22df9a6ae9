/*
 * The handler of an rsb:enum element; tags such as rsb:last may sit only inside one.
 */
package PrilaTro;

public class EnumTag {
}
