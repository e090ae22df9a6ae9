/*
 * Provides per-component timeout and threading settings, plus one-time environment detection. The
 * static block finds AWT availability, the OS name, the Android release, and a coarse JDK level
 * from "java.version", and picks a threading factory for that level. Instances expose named
 * settings through handleConfig. They also block callers in waitFor, which waits on the shared
 * lock in slices of at most 20, pumps GUI events when enabled, and rethrows any pending error set
 * by another thread such as interruptWorker. checkTimeoutLimit turns timeoutStart, timeout and
 * timeoutUnit into a deadline for waitFor.
 */
package PrilaTro;

import java.io.FileOutputStream;
import java.util.Vector;

public class TimeoutSettings extends ComponentBase {
   /**
    * Set by the static block according to whether java.awt.EventQueue can be loaded; it seeds
    * guiAvailable for every instance.
    */
   private static boolean awtAvailable = true;
   static final String[] LEVEL_NAMES;
   protected static ThreadingSupport threadingFactory;
   protected static int jdkVersion;
   protected static String androidRelease;
   protected static double androidVersionNumber;
   protected static String osName;
   protected boolean useDaemonThreads = true;
   protected MasterThread masterThread = null;
   /**
    * Counted in units of timeoutUnit. With the default unit of 1000, a timeout of 5 spans 5000
    * milliseconds.
    */
   protected int timeout = 0;
   /**
    * 0 means no start time has been recorded, so checkTimeoutLimit waits a fixed 100 instead of
    * computing a deadline.
    */
   protected long timeoutStart = 0L;
   protected boolean absoluteTimeout = false;
   protected int timeoutUnit = 1000;
   protected int pollCount = 0;
   protected long lastPollTime = 0L;
   protected Thread workerThread = null;
   private Vector queue = new Vector<>();
   protected boolean synchronizeEvents = false;
   private boolean useMasterThread = true;
   private boolean guiAvailable = false;
   private boolean useCustomEventQueue = true;
   private String recordFile = "";
   private FileOutputStream recordStream = null;
   protected EventRecorder recorder = null;
   private String threadCulture = "";
   private String threadUICulture = "";

   static int getJdkVersion() {
      return jdkVersion;
   }

   private static boolean isJdkAtLeast(int version) {
      // Versions above the detected level are refused with a message on standard error. The static
      // block passes the detected level itself, so that call always succeeds.
      boolean supported = version <= jdkVersion;
      if (!supported) {
         System.err.println("Cannot simulate JDK " + version + ". Current JDK is " + System.getProperty("java.version", "unknown") + ".");
      }

      return supported;
   }

   private static void initThreading(int version) {
      if (isJdkAtLeast(version)) {
         // Levels 1 gives the legacy factory, 2 and 3 give the basic one, and 4 or higher give the
         // modern one. A refused level leaves the previous factory in place.
         if (version < 2) {
            threadingFactory = new LegacyThreadingSupport();
         } else if (version < 4) {
            threadingFactory = new BasicThreadingSupport();
         } else {
            threadingFactory = new ModernThreadingSupport();
         }

      }
   }

   static ThreadingSupport getThreadingFactory() {
      return threadingFactory;
   }

   TimeoutSettings(Object owner) {
      super(owner);

      try {
         // GUI availability follows the AWT probe. From level 7 onward the custom event queue
         // starts out disabled. A ComponentException from the setter is swallowed, so construction
         // never fails on it.
         this.setGuiAvailable(awtAvailable);
         if (getJdkVersion() >= 7) {
            this.useCustomEventQueue = false;
         }
      } catch (ComponentException ex) {
      }

   }

   protected void setUseMasterThread(boolean useMasterThread) {
      this.useMasterThread = useMasterThread;
   }

   protected boolean useMasterThread() {
      return this.useMasterThread;
   }

   protected void setSynchronizeEvents(boolean synchronizeEvents) {
      this.synchronizeEvents = synchronizeEvents;
   }

   protected boolean getSynchronizeEvents() {
      return this.synchronizeEvents;
   }

   public String getThreadCulture() {
      return this.threadCulture;
   }

   public void setThreadCulture(String threadCulture) {
      this.threadCulture = threadCulture;
   }

   public String getThreadUICulture() {
      return this.threadUICulture;
   }

   public void setThreadUICulture(String threadUICulture) {
      this.threadUICulture = threadUICulture;
   }

   @Override
   protected String handleConfig(ConfigRequest request) throws ComponentException {
      // For every known name, a get returns the current value as text and a set updates it and
      // returns an empty string. Unknown names are passed to the superclass.
      if (request.isNamed("AbsoluteTimeout")) {
         if (request.isRead()) {
            return "" + this.isAbsoluteTimeout();
         }

         this.setAbsoluteTimeout(request.getBooleanValue());
      } else if (request.isNamed("UseMasterThread")) {
         if (request.isRead()) {
            return "" + this.useMasterThread();
         }

         this.setUseMasterThread(request.getBooleanValue());
      } else if (request.isNamed("SynchronizeEvents")) {
         if (request.isRead()) {
            return "" + this.getSynchronizeEvents();
         }

         this.setSynchronizeEvents(request.getBooleanValue());
      } else if (request.isNamed("TimeoutInMilliseconds")) {
         if (request.isRead()) {
            // Reports "true" only when the unit is 1, meaning timeout values are already in
            // milliseconds.
            return "" + (this.timeoutUnit == 1);
         }

         this.timeoutUnit = request.getBooleanValue() ? 1 : 1000;
      } else if (request.isNamed("GuiAvailable")) {
         if (request.isRead()) {
            return "" + this.isGuiAvailable();
         }

         this.setGuiAvailable(request.getBooleanValue());
      } else if (request.isNamed("RecordToFile")) {
         if (request.isRead()) {
            return this.getRecordFile();
         }

         this.setRecordFile(request.getValue());
      } else if (request.isNamed("RecordToString")) {
         if (request.isRead()) {
            return this.recorder == null ? "" : StringUtil.toText(this.recorder.getRecording());
         }

         // "on" is matched case-insensitively and starts a new recorder, which discards any
         // earlier recording. Any other value turns recording off.
         if (StringUtil.textEquals(request.getValue(), "on")) {
            this.recorder = new EventRecorder();
         } else {
            this.recorder = null;
         }
      } else if (request.isNamed("UseCustomAWTEventQueue")) {
         if (request.isRead()) {
            return "" + this.isUseCustomEventQueue();
         }

         this.setUseCustomEventQueue(request.getBooleanValue());
      } else if (request.isNamed("ThreadCulture")) {
         if (request.isRead()) {
            return this.getThreadCulture();
         }

         this.setThreadCulture(request.getValue());
      } else if (request.isNamed("ThreadUICulture")) {
         if (request.isRead()) {
            return this.getThreadUICulture();
         }

         this.setThreadUICulture(request.getValue());
      } else {
         if (!request.isNamed("UseDaemonThreads")) {
            return super.handleConfig(request);
         }

         if (request.isRead()) {
            return this.useDaemonThreads + "";
         }

         this.useDaemonThreads = request.getBooleanValue();
      }

      return "";
   }

   public void setAbsoluteTimeout(boolean absoluteTimeout) {
      this.absoluteTimeout = absoluteTimeout;
   }

   public boolean isAbsoluteTimeout() {
      return this.absoluteTimeout;
   }

   public void setRecordFile(String recordFile) {
      this.recordFile = recordFile;
   }

   public String getRecordFile() {
      return this.recordFile;
   }

   public void setTimeout(int timeout) {
      // Waiters on the lock are woken so they re-evaluate against the new timeout.
      synchronized(this.lock) {
         this.timeout = timeout;
         Monitors.notifyAllOn(this.lock);
      }
   }

   public boolean isUseCustomEventQueue() {
      return this.useCustomEventQueue;
   }

   public void setUseCustomEventQueue(boolean useCustomEventQueue) {
      this.useCustomEventQueue = useCustomEventQueue;
   }

   void interruptWorker() {
      synchronized(this.lock) {
         // The error is only stored here. A thread in waitFor throws it on its next
         // throwPendingError check, which the notify brings about right away.
         this.setPendingError(new ComponentException(301, "Interrupted."));
         Monitors.notifyAllOn(this.lock);
      }
   }

   @Override
   public void onInterrupt(boolean interrupt) {
      if (interrupt) {
         // An interrupt is forwarded only while the work is unfinished.
         if (!this.finished) {
            this.interruptWorker();
         }

      }
   }

   @Override
   public void setGuiAvailable(boolean guiAvailable) throws ComponentException {
      synchronized(this.lock) {
         this.guiAvailable = guiAvailable;
      }
   }

   @Override
   public boolean isGuiAvailable() {
      return this.guiAvailable;
   }

   void checkTimeoutLimit() throws ComponentException {
      // For example, with timeoutStart 10000, timeout 5 and unit 1000, the deadline is 15000. At
      // time 14990 this waits 10; at 15001 the value is -1 and waitFor throws.
      this.waitFor(this.timeoutStart == 0L ? 100 : (int)(this.timeoutStart + this.timeout * this.timeoutUnit - System.currentTimeMillis()));
   }

   // Waits at most 20 ms per call; a negative remaining time means the timeout has passed.
   void waitFor(int millis) throws ComponentException {
      synchronized(this.lock) {
         // A negative value means the deadline has passed. Zero skips the wait but still checks
         // errors and pumps events.
         if (millis < 0) {
            throw new ComponentException(201, "Timeout.");
         } else {
            this.throwPendingError();
            if (this.guiAvailable) {
               EventPump.pump(this);
            }

            if (millis > 0) {
               // Capping each wait at 20 means the caller comes back often enough to pump events
               // and check the deadline again.
               Monitors.waitOn(this.lock, millis > 20 ? 20 : millis);
            }

            // Checked again after the wait to surface an error set while this thread was blocked.
            this.throwPendingError();
         }
      }
   }

   static {
      LEVEL_NAMES = new String[]{"CLIENT", "SERVER", "INFO"};
      threadingFactory = null;
      jdkVersion = 1;
      androidRelease = "";
      androidVersionNumber = 0.0D;
      osName = null;

      try {
         // Errors such as a missing class are caught as well as exceptions, so a runtime without
         // AWT still loads this class.
         awtAvailable = Class.forName("java.awt.EventQueue") != null;
      } catch (Exception | Error ex) {
         awtAvailable = false;
      }

      try {
         osName = System.getProperty("os.name");
         if (osName != null) {
            osName = osName.toLowerCase();
         }
      } catch (Exception ex) {
         osName = null;
      }

      // A missing property is treated as "1.1", which maps to level 1.
      String javaVersion = System.getProperty("java.version", "1.1");
      if (System.getProperty("java.vm.name").equals("Dalvik")) {
         try {
            // The Android release string is read by reflection, so the class has no compile-time
            // dependency on Android.
            androidRelease = (String)Class.forName("android.os.Build$VERSION").getField("RELEASE").get(null);
            String release = androidRelease.trim();
            int dotIndex = release.indexOf(".");

            // Cuts the string at the first character that is neither a digit nor the first dot.
            // For example, "4.4.2" becomes "4.4", giving 4.4. Any failure leaves the number at
            // 0.0.
            for(int i = 0; i < release.length(); ++i) {
               if (i != dotIndex && !Character.isDigit(release.charAt(i))) {
                  release = release.substring(0, i);
                  break;
               }
            }

            androidVersionNumber = Double.parseDouble(release);
         } catch (Exception | Error ex) {
         }
      }

      // The comparisons are lexicographic string comparisons. For example, "1.6.0_45" is below
      // "1.7" and gives 6, while "1.8.0_292" and "11.0.2" both fall through to 7. A version of "0"
      // on a Dalvik VM is treated as level 5.
      if (javaVersion.equals("0") && System.getProperty("java.vm.name").equals("Dalvik")) {
         jdkVersion = 5;
      } else if (javaVersion.compareTo("1.2") < 0) {
         jdkVersion = 1;
      } else if (javaVersion.compareTo("1.3") < 0) {
         jdkVersion = 2;
      } else if (javaVersion.compareTo("1.4") < 0) {
         jdkVersion = 3;
      } else if (javaVersion.compareTo("1.5") < 0) {
         jdkVersion = 4;
      } else if (javaVersion.compareTo("1.6") < 0) {
         jdkVersion = 5;
      } else if (javaVersion.compareTo("1.7") < 0) {
         jdkVersion = 6;
      } else if (javaVersion.compareTo("1.8") < 0) {
         jdkVersion = 7;
      } else {
         jdkVersion = 7;
      }

      // The factory has to be chosen after jdkVersion is final, because initThreading branches on
      // it.
      initThreading(jdkVersion);
   }
}
