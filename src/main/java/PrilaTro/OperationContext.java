/*
 * The context an operation's body runs in: its parent's state seen through views of the request
 * message, the path data and the globals. Rows the body adds to the output go to the operation's
 * handler on emit.
 */
package PrilaTro;

import java.io.File;
import java.util.Vector;

public class OperationContext extends ScriptContext {

    private final MessageView paths;
    private final MessageHandler handler;
    private final Vector<RowData> output = new Vector<RowData>();

    public OperationContext(ScriptContext parent, MessageView input, MessageView pathData, MessageView globals,
            MessageHandler handler) {
        super(parent);
        this.input = input;
        this.pathData = pathData;
        this.globals = globals;
        this.paths = pathData;
        this.handler = handler;
    }

    public String getInput(String name) {
        return input.get(name);
    }

    public Vector<RowData> getOutput() {
        return output;
    }

    /** Hands each pending output row to the handler and clears the output. */
    public void emit() throws ProcessingException {
        RowData[] rows = output.toArray(new RowData[output.size()]);
        output.clear();
        for (RowData row : rows) {
            handler.forward(this, row);
        }
    }

    /**
     * Resolves a relative path (null means ".") against the directory of the path data's path;
     * without one, against the working directory.
     */
    public String resolvePath(String path) {
        File file = new File(path == null ? "." : path);
        if (file.isAbsolute() || ScriptUtil.isBlank(paths.getPath())) {
            return file.getAbsolutePath();
        }
        File base = new File(paths.getPath());
        if (!base.isDirectory()) {
            base = base.getAbsoluteFile().getParentFile();
        }
        return new File(base, file.getPath()).getAbsolutePath();
    }
}
