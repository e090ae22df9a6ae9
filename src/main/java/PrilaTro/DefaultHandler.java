/*
 * Subclasses BaseHandler with only an empty no-argument constructor and no behavior of its own.
 */
package PrilaTro;

public class DefaultHandler
        extends BaseHandler {

    public DefaultHandler() {
    }

}
