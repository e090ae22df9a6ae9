/*
 * Holds the language of the driver's messages, set once when the driver class loads.
 */
package PrilaTro;

import java.util.Locale;

public class Localizer {
	private static Locale locale = Locale.ENGLISH;

	public static void setLanguage(String language) {
		locale = Locale.forLanguageTag(language);
	}
}
