/*
 * Maps a ScopeLevel to a new scope: thread level gives a ThreadScope with the given name, process
 * level throws ScriptException, and any other level returns null.
 */
package PrilaTro;

class LevelFactory {

    static LevelScope create(String name, ScopeLevel level) throws ScriptException {
        switch (level) {
            case THREAD_LEVEL:
                return new ThreadScope(name);
            case PROCESS_LEVEL:
                throw new ScriptException("NotImplemented", "This feature is not yet implemented.");
            default:
        }
        return null;
    }
}
