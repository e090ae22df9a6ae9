/*
 * Receives callbacks for text messages, status and coded progress, multi-valued results, attribute
 * changes, and paired entry start and finish events that share the same name, value, detail and
 * flag arguments.
 */
package PrilaTro;

public interface ProgressListener {
   void onMessage(String message);

   void onNotice(String message);

   void onEntryStarted(String name, String value, String detail, boolean flag);

   void onStatus(String status);

   void onProgress(int code, String message);

   void onValues(String name, String[] values);

   void onInfo(String message);

   void onWarning(String message);

   void onError(String message);

   void onAttribute(String name, String value);

   void onEntryFinished(String name, String value, String detail, boolean flag);

   void onAttributeRemoved(String name, String value);
}
