/*
 * Keeps a GUI alive while a component waits: called on the AWT event thread, it dispatches the
 * events queued there, which the wait would otherwise hold up. On any other thread it does nothing.
 */
package PrilaTro;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;

final class EventPump {
   static void pump(TimeoutSettings component) {
      if (!EventQueue.isDispatchThread()) {
         return;
      }

      EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      try {
         while (queue.peekEvent() != null) {
            AWTEvent event = queue.getNextEvent();
            if (event instanceof ActiveEvent) {
               ((ActiveEvent)event).dispatch();
            } else if (event.getSource() instanceof Component) {
               ((Component)event.getSource()).dispatchEvent(event);
            }
         }
      } catch (InterruptedException ex) {
         Thread.currentThread().interrupt();
      }
   }
}
