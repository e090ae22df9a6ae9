/*
 * One config call: "Name" reads the setting, "Name=value" sets it. Names match without regard to
 * case; the value is kept as given.
 */
package PrilaTro;

final class ConfigRequest {
   private final String name;
   private final String value;
   private final boolean read;

   ConfigRequest(String text) {
      int eq = text.indexOf('=');
      this.read = eq < 0;
      this.name = (this.read ? text : text.substring(0, eq)).trim();
      this.value = this.read ? "" : text.substring(eq + 1);
   }

   String getName() {
      return this.name;
   }

   boolean isNamed(String settingName) {
      return this.name.equalsIgnoreCase(settingName);
   }

   boolean isRead() {
      return this.read;
   }

   String getValue() {
      return this.value;
   }

   boolean getBooleanValue() {
      return StringUtil.toBoolean(this.value, false);
   }
}
