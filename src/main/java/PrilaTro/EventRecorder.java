/*
 * Records a component's events, one line each, while RecordToString is on.
 */
package PrilaTro;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class EventRecorder {
   private final ByteArrayOutputStream recording = new ByteArrayOutputStream();

   void record(String event) {
      byte[] line = (event + "\n").getBytes(StandardCharsets.UTF_8);
      this.recording.write(line, 0, line.length);
   }

   byte[] getRecording() {
      return this.recording.toByteArray();
   }
}
