/*
 * Waits and wakes on an object's monitor; the caller holds it. An interrupt during a wait ends the
 * wait and is kept on the thread.
 */
package PrilaTro;

final class Monitors {
   static void notifyAllOn(Object lock) {
      lock.notifyAll();
   }

   static void waitOn(Object lock, int millis) {
      try {
         lock.wait(millis);
      } catch (InterruptedException ex) {
         Thread.currentThread().interrupt();
      }
   }
}
