/*
 * The state a script runs in: its statements by name, parameters, globals, input and path data,
 * the handler that receives emitted messages, the stack of script paths, the run options, the host
 * settings, and the text printed in info mode.
 */
package PrilaTro;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ScriptContext {

    public static class Settings {
        public String mode;
        public String siteUrl;
    }

    public static class Host {
        public final Settings settings = new Settings();
    }

    public Settings options = new Settings();
    public Stack<String> pathStack = new Stack<String>();
    Map<String, ScriptStatement> statements = new HashMap<String, ScriptStatement>();
    Message input = new Message();
    Message parameters = new Message();
    Message globals = new Message();
    Message pathData = new Message();
    MessageHandler nextHandler;
    StringBuilder out = new StringBuilder();
    Host host = new Host();

    public ScriptContext() {
    }

    /** A context that shares everything with its parent. */
    protected ScriptContext(ScriptContext parent) {
        options = parent.options;
        pathStack = parent.pathStack;
        statements = parent.statements;
        input = parent.input;
        parameters = parent.parameters;
        globals = parent.globals;
        pathData = parent.pathData;
        nextHandler = parent.nextHandler;
        out = parent.out;
        host = parent.host;
    }

    public ScriptStatement findStatement(String name) throws ProcessingException {
        ScriptStatement statement = statements.get(name);
        if (statement == null) {
            throw new ProcessingException(ScriptUtil.describe(name), "No operation named " + name + ".", null);
        }
        return statement;
    }

    public Message getInput() {
        return input;
    }

    public Message getParameters() {
        return parameters;
    }

    public Message getGlobals() {
        return globals;
    }

    public Message getPathData() {
        return pathData;
    }

    public MessageHandler getNextHandler() {
        return nextHandler;
    }

    public Host getHost() {
        return host;
    }
}
