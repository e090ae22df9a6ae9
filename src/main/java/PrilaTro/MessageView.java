/*
 * A view of a message: it reads and writes the same values as the message it wraps, and carries
 * a path, the script file or directory that relative paths are resolved against.
 */
package PrilaTro;

public class MessageView extends Message {

    private final Message message;
    private String path;

    public MessageView(Message message) {
        super(message.values);
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
