/*
 * A state over StateOptions that adds no members.
 */
package PrilaTro;

class SecondaryState extends State<StateOptions> {
}
