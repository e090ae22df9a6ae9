/*
 * The base of every component: the lock its threads share, an error left pending by another
 * thread, and the config call. config takes "Name" to read a setting or "Name=value" to set it,
 * and hands the request down the handleConfig chain; a name no class in the chain knows is refused.
 */
package PrilaTro;

abstract class ComponentBase {
   protected final Object lock = new Object();
   /**
    * The object the component works for.
    */
   protected final Object owner;
   /**
    * While false, an interrupt is forwarded to the worker; a component sets it when its work is done.
    */
   protected boolean finished = false;
   private ComponentException pendingError = null;

   ComponentBase(Object owner) {
      this.owner = owner;
   }

   public String config(String configurationString) throws ComponentException {
      return this.handleConfig(new ConfigRequest(configurationString));
   }

   protected String handleConfig(ConfigRequest request) throws ComponentException {
      throw new ComponentException(100, "Unknown configuration setting: " + request.getName());
   }

   protected void setPendingError(ComponentException error) {
      this.pendingError = error;
   }

   // The error is thrown once; it is cleared as it goes.
   protected void throwPendingError() throws ComponentException {
      ComponentException error = this.pendingError;
      if (error != null) {
         this.pendingError = null;
         throw error;
      }
   }

   public abstract void onInterrupt(boolean interrupt);

   public abstract void setGuiAvailable(boolean guiAvailable) throws ComponentException;

   public abstract boolean isGuiAvailable();
}
