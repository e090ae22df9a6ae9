/*
 * The handler of an rsb:call element; tags such as rsb:last may sit only inside one.
 */
package PrilaTro;

public class CallTag {
}
