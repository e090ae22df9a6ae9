/*
 * What is known of an operation: its name, the path of its script and whether it stands alone.
 * buildMessage makes the request message from the context's input; printInfo prints the name and
 * path for info mode.
 */
package PrilaTro;

public class OperationInfo {

    public boolean standalone = false;
    private final String name;
    private String path;

    public OperationInfo(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The request holds a copy of the context's input; the properties are the caller's to add. */
    public Message buildMessage(Message properties, ScriptContext ctxt) {
        Message request = new Message();
        request.merge(ctxt.getInput());
        return request;
    }

    public void printInfo(ScriptContext ctxt) {
        ctxt.out.append("<rsb:info title='").append(name).append("' path='")
                .append(path == null ? "" : path).append("'/>\n");
    }
}
