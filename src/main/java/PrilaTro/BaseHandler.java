/*
 * The base class of the engine's handlers; DefaultHandler is the stock one.
 */
package PrilaTro;

public class BaseHandler {
}
