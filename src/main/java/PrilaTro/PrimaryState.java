/*
 * A State whose options are StateOptions, adding nothing of its own.
 */
package PrilaTro;

class PrimaryState extends State<StateOptions> {
}
