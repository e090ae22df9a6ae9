/*
 * The parameter values of one statement execution, in the order of its ? markers; they are bound
 * as $1, $2, ... through the extended query protocol.
 */
package PrilaTro;

public class ParameterValues extends QueryOptions {
}
