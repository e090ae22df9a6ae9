/*
 * The kinds of JsonNode: an object, an array, or a named value.
 */
package PrilaTro;

enum JsonNodeType {
    OBJECT, ARRAY, PROPERTY
}
