/*
 * Runs one named script operation as a pipeline step and passes its output on. An instance is
 * built either from call text, which ScriptUtil.parseCall splits into a name and properties, or
 * from a parsed statement; a missing statement is looked up by name in the context. execute merges
 * the context parameters, builds the request message, sets the _path global while the body runs
 * and clears it afterwards, and wraps failures with the operation's description. forward sends
 * each emitted message to the handler that was next during the latest execute.
 */
package PrilaTro;

public class ScriptOperation implements ScriptStep, MessageHandler
{

    private String operationName;
    private String resolvedName;
    private String source = "";
    private String path = "";
    private Message properties = new Message();
    private ScriptStatement statement;
    private OperationInfo operation = null;
    private MessageHandler next = null;

    public ScriptOperation(String callText) throws ProcessingException
    {
        this.source = callText;
        String[] name = new String[1];
        ScriptUtil.parseCall(callText, properties, name);
        resolvedName = name[0];
        operationName = resolvedName;
    }

    public ScriptOperation(ScriptStatement statement) throws ProcessingException
    {
        this.statement = statement;
        resolvedName = ScriptUtil.nameOf(statement);
        operationName = "RSBOperation";
    }

    @Override
    public OperationInfo getOperation(ScriptContext context) throws ProcessingException
    {
        // Finds the statement and caches the OperationInfo on first use; its path is taken from
        // the statement only then.
        if (statement == null) {
            statement = context.findStatement(resolvedName);
        }
        if (operation == null) {
            operation = new OperationInfo(operationName);
            String path = statement.getPath();
            if (path != null) {
                operation.setPath(path);
            }
        }
        return operation;

    }

    @Override
    public void setPath(String path)
    {
        this.path =path;
    }

    @Override
    public void initialize(ScriptContext ctxt, boolean forExecution) throws ProcessingException
    {
        // Properties are reset on every initialize, so values from an earlier run don't carry
        // over. Only instances built from call text parse them again, with the stored path
        // appended.
        properties = new Message();
        if (statement == null) {
            statement = ctxt.findStatement(resolvedName);
        }
        if (!ScriptUtil.isBlank(source)) {
            ScriptUtil.parseCall(source + path, properties, null);
        }
        execute(statement, ctxt);       
    }

    private void executeBody(ScriptStatement operation_body, OperationContext ctxt) throws ProcessingException
    {
        // Bodies registered in TableRegistry are not executed. Instead the input message's fields
        // load that registry slot, and each stored row is added to the output and emitted one at a
        // time.
        int idx = TableRegistry.indexOf(operation_body);
        if (idx != -1) {
            
            TableRegistry.load(new MessageView(((MessageView)ctxt.getInput()).getMessage().select("*", true)), idx);
            RowData[] rows = TableRegistry.getRows(idx);      
            for (int i=0;i<rows.length;++i) {                
                    ctxt.getOutput().add(rows[i]);
                    ctxt.emit();
            }
        } else {

            operation_body.execute(ctxt);        
        }
    }

    public void execute(ScriptStatement body, ScriptContext ctxt) throws ProcessingException
    {
        if (operation == null) {
            operation = new OperationInfo(operationName);
            String path = body.getPath();
            if (path != null) {
                operation.setPath(path);
            }

        }

     // Info mode only prints the operation's details and returns, without running the body or
     // setting _path.
     if (ctxt.options.mode!=null && ctxt.options.mode.equals("info")){
         operation.printInfo(ctxt);
        return;
    }   
        properties.merge(ctxt.getParameters());
        Message msg = operation.buildMessage(properties, ctxt);
        // Non-standalone operations also receive the raw properties in the built message.
        if (!operation.standalone) {
            msg.merge(properties);
        }
        MessageView msgWrapper = new MessageView(msg);
        MessageView pathWrapper = new MessageView(ctxt.getPathData());
        MessageView global = new MessageView(ctxt.getGlobals());
        Message globalVars = ctxt.getGlobals();
        String opPath = operation.getPath();
        // Captured on each execute, so forward always uses the next handler of the latest run.
        next = ctxt.getNextHandler();
        if (!ScriptUtil.isBlank(opPath)) {
            pathWrapper.setPath(opPath);
        }
        try {
            globalVars.put("_path", ctxt.pathStack.peek());
            OperationContext opCtxt = new OperationContext(ctxt,msgWrapper, pathWrapper, global, this);
            executeBody(body, opCtxt);
        } catch (Exception e) {
            // Abort and exit signals pass through unchanged, as does a ProcessingException that
            // already has a location. One without a location is rethrown with this operation's
            // description, keeping its message and root cause; any other exception is wrapped with
            // itself as the cause.
            if(e instanceof AbortException)
            {
                throw (AbortException)e;
            } else if(e instanceof ExitException) {
                throw (ExitException)e;
            } else if(e instanceof ProcessingException) {
                if((((ProcessingException)e).getLocation() != null) && (((ProcessingException)e).getLocation().length() != 0)) {
                    throw (ProcessingException)e;
                } else {
                    throw new ProcessingException(ScriptUtil.describe(resolvedName),((ProcessingException)e).getMessage(),((ProcessingException)e).getRootCause());
                }
            } else {
                throw new ProcessingException(ScriptUtil.describe(resolvedName), e.getMessage(), e);
            }

        } finally {
            // Runs even when the body fails, so _path never outlives the call.
            globalVars.putList("_path", null);
        }

    }

    @Override
    public void forward(ScriptContext ctxt, Message msg) throws ProcessingException
    {
        if (next != null) {
            Message inMessage = ctxt.getInput();
            Message global = ctxt.getGlobals();
            // Merges the globals into the input unless both are the same object; with no next
            // handler, forward does nothing.
            if (inMessage != global) {
                inMessage.merge(global);
            }
            next.forward(ctxt, msg);
        }
    }
}
