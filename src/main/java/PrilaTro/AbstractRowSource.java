/*
 * Buffers result rows that a producer pushes in through addRow and hands them to a consumer one at
 * a time through next. The list rowBuffer is both the queue and the monitor: producers notify on
 * it, and hasNextRow waits on it in single-unit steps, up to the connection's read timeout.
 * setUpdateCount marks the stream as finished, after which an empty buffer means the end of the
 * results. getValue converts the current row's raw values through the connection's type info, with
 * special trimming for padded character and money columns.
 */
package PrilaTro;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRowSource implements RowSource {
   private ColumnInfo[] columns;
   /**
    * This list also serves as the lock for currentRow, finished and all buffer changes, and as the
    * object that waiters are notified on.
    */
   private final List<List<Object>> rowBuffer = new ArrayList<>();
   private QueryResult queryResult;
   private PgConnection connection;
   private List<Object> currentRow;
   /**
    * Set by the first setUpdateCount call of a run and cleared when the query runs again; it
    * tells hasNextRow to stop waiting.
    */
   private boolean finished;
   private int updateCount;

   protected AbstractRowSource(PgConnection connection) {
      this.connection = connection;
   }

   // Strips leading and trailing characters that cannot belong to a number, such as a currency symbol.
   private static String trimNumeric(String value) {
      // Skips characters from both ends until it reaches a digit, sign, comma or dot. For example,
      // "$1,234.50 USD" gives start 1 and end 8, so the result is "1,234.50". An empty string
      // yields an empty string.
      boolean searching = true;

      int start = 0;
      while(searching && start < value.length()) {
         switch(value.charAt(start)) {
         case '+':
         case ',':
         case '-':
         case '.':
         case '0':
         case '1':
         case '2':
         case '3':
         case '4':
         case '5':
         case '6':
         case '7':
         case '8':
         case '9':
            searching = false;
            break;
         default:
            ++start;
         }
      }

      searching = true;
      int end = value.length() - 1;

      while(searching && end > 0) {
         switch(value.charAt(end)) {
         case '+':
         case ',':
         case '-':
         case '.':
         case '0':
         case '1':
         case '2':
         case '3':
         case '4':
         case '5':
         case '6':
         case '7':
         case '8':
         case '9':
            searching = false;
            break;
         default:
            --end;
         }
      }

      return value.substring(start, end + 1);
   }

   void open() throws Exception {
      this.openImpl();
   }

   void start(boolean flag) throws Exception {
      // Buffered rows and the end mark of any earlier run are dropped before the new query result
      // is stored.
      this.clear();
      this.finished = false;
      this.queryResult = this.runQuery(QueryMode.Default, flag);
   }

   protected PgConnection getConnection() {
      return this.connection;
   }

   protected abstract QueryResult runQuery(QueryMode mode, boolean flag) throws Exception;

   protected abstract void openImpl() throws Exception;

   protected abstract int parseUpdateCount(String[] parts, String text);

   @Override
   public boolean isBeforeFirst() throws Exception {
      return false;
   }

   @Override
   public boolean next() throws Exception {
      if (!this.hasNextRow()) {
         this.currentRow = null;
         // The end of the rows is signalled on this object itself, not on rowBuffer.
         DriverSupport.notifyWaiters(this);
         return false;
      } else {
         synchronized(this.rowBuffer) {
            this.currentRow = this.rowBuffer.get(0);
            // Rows are taken from the front of the list, so they come out in the order addRow
            // received them.
            this.rowBuffer.remove(0);
         }
         return true;
      }
   }

   @Override
   public boolean moveTo(int position) throws Exception {
      // Only -1 reruns the query. Any other position simply reports whether a row is available.
      if (position == -1) {
         this.start(false);
      }

      return this.hasNextRow();
   }

   @Override
   public void clear() throws Exception {
      if (this.queryResult != null) {
         this.queryResult = null;
      }

      synchronized(this.rowBuffer) {
         this.currentRow = null;
         this.rowBuffer.clear();
      }
   }

   @Override
   public ColumnInfo[] getColumns() throws Exception {
      return this.columns;
   }

   public Object getRowObject(int index) throws Exception {
      // The raw buffered object is returned with no type conversion. This assumes next has already
      // set a current row.
      return index >= 0 && index < this.getColumnCount() ? this.currentRow.get(index) : null;
   }

   @Override
   public Object getRowValue(int index) throws Exception {
      return index >= 0 && index < this.getColumnCount() ? this.getValue(index, this.getColumns()[index].getType()) : null;
   }

   @Override
   public Object getValue(int index, int targetType) throws Exception {
      if (this.currentRow != null && index >= 0 && index < this.getColumnCount()) {
         Object value = this.currentRow.get(index);
         if (value == null) {
            return value;
         } else {
            ColumnInfo[] columnInfos = this.getColumns();
            // Target type -99 bypasses conversion and returns the stored object as it is.
            if (targetType == -99) {
               return value;
            } else {
               ColumnInfo column = columnInfos[index];
               String nativeType = column.getProperty(ColumnMetadataQuery.NATIVE_TYPE_KEY);
               if (nativeType == null) {
                  nativeType = "";
               }

               // VARCHAR read as VARCHAR skips conversion. Values of native type bpchar or
               // character also lose their trailing padding.
               if (targetType == Types.VARCHAR && column.getType() == Types.VARCHAR) {
                  if (value instanceof String && (nativeType.equals("bpchar") || nativeType.equals("character"))) {
                     return StringUtil.trimEnd((String)value);
                  }

                  return value;
               } else {
                  int scale = column.getScale();
                  String text = String.valueOf(value);
                  // Money values in DECIMAL columns are stripped to their numeric characters before
                  // conversion, so "$12.00" reaches convert as "12.00".
                  if (column.getType() == Types.DECIMAL && nativeType.equals("money") && text != null) {
                     text = trimNumeric(text);
                  }

                  return this.connection.getTypeInfo().convert(text, targetType, scale);
               }
            }
         }
      } else {
         return null;
      }
   }

   @Override
   public int getColumnCount() {
      return this.columns.length;
   }

   @Override
   public int getUpdateCount() {
      return this.updateCount;
   }

   @Override
   public void onNotice(Notice notice) {
   }

   public void setColumns(ColumnInfo[] columns) {
      this.columns = columns;
   }

   public void addRow(List<Object> row) {
      synchronized(this.rowBuffer) {
         // A row whose width differs from the column count is dropped and only logged; a waiting
         // consumer is not notified.
         if (this.columns.length != row.size()) {
            if (this.connection.isLogging()) {
               this.connection.logMessage("Accepted row size is different", 4);
            }

         } else {
            this.rowBuffer.add(row);
            DriverSupport.notifyWaiters(this.rowBuffer);
         }
      }
   }

   public void setUpdateCount(String commandTag, String text) {
      // Only the first call of a run has any effect. The notify sits in a finally block, so
      // waiters still wake if parsing throws.
      if (!this.finished) {
         synchronized(this.rowBuffer) {
            this.finished = true;

            try {
               this.updateCount = this.parseUpdateCount(StringUtil.split(commandTag, ' '), text);
            } finally {
               DriverSupport.notifyWaiters(this.rowBuffer);
            }

         }
      }
   }

   private boolean hasNextRow() throws Exception {
      synchronized(this.rowBuffer) {
         // A buffered row is reported only if checkError(true) also passes, so a pending
         // connection error can override available data.
         if (this.rowBuffer.size() > 0) {
            return this.connection.checkError(true);
         }
         if (this.finished) {
            return this.connection.checkError(false);
         }

         int remaining;
         // Waits one unit at a time, at most getTimeout() times. For example, a read timeout
         // of 30 allows 30 waits, and the loop exits early when a row arrives, the stream finishes
         // or checkError reports a problem.
         for(remaining = this.getConnection().getTimeout(); !this.finished && this.rowBuffer.size() == 0 && remaining > 0 && this.connection.checkError(true); --remaining) {
            DriverSupport.waitOn(this.rowBuffer, 1);
         }

         // remaining is 0 here when the wait budget was used up, or when it was 0 from the start;
         // a row or the end that arrived during the last wait is no timeout.
         if (!this.finished && this.rowBuffer.size() == 0) {
            Timeouts.check(remaining);
         }
         if (this.rowBuffer.size() > 0) {
            return this.connection.checkError(true);
         }
      }

      // The lock is released between the two blocks, so the buffer is checked again in case a row
      // arrived in between.
      synchronized(this.rowBuffer) {
         if (this.rowBuffer.size() > 0) {
            return this.connection.checkError(true);
         }
      }
      return this.connection.checkError(false);
   }

   public void drain() throws Exception {
      // Runs only while the stream is open and no update count has arrived. It reads and discards
      // the leftover rows, ignores any error that stops the reading, and logs how many rows were
      // consumed.
      if (this.connection.getStream().isOpen()) {
         if (!this.finished) {
            this.connection.sendCancelRequest();
            int cleaned = 0;

            try {
               while(this.connection.getStream().isOpen()) {
                  if (!this.next()) {
                     break;
                  }
                  ++cleaned;
               }
            } catch (Exception ex) {
               // ignore
            }

            DriverSupport.log(3, this.connection, "Data reading was interrupted. %s stuck rows were cleaned.", cleaned);
         }
      }
   }

   public void setWarnings(String[] warnings) {
   }
}
