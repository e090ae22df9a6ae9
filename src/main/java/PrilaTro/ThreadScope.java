/*
 * A named scope kept at thread level.
 */
package PrilaTro;

class ThreadScope implements LevelScope {

    private final String name;

    ThreadScope(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
