/*
 * Pads a string on both sides to a requested width, using a space or the first character of an
 * optional second parameter.
 */
package PrilaTro;

/**
 * Returns the attribute value centered in a string of width specified by the first
 * parameter. Padding is done using the fillchar specified by the second parameter.
 */
public class CenterFormatter extends FormatterBase implements Formatter {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | center(integer_width[, character])]' desc='Returns the attribute "
				+ "value centered in a string of width specified by the first parameter. "
				+ "Padding is done using the fillchar specified by the second parameter.'>"
				+ "<ns prefix=String         name=http://www.formatters.example/formatters/string />"
				+ "<input name='width'     desc='The total width of the output string.' required='true'/>"
				+ "<input name='character' desc='The optional character used for padding. If not specified this defaults to a space.' default=' ' />"
				+ "<output desc='The centered string.'/>" + "</rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws DataAccessException {
		if (params.length < 1) {
			throw new DataAccessException(StringUtil.getClassName(this),
					"You must set one parameter.");
		}

		char fillChar = ' ';
		if ((params.length > 1) && (params[1].length() > 0)) {
			// Only the first character of the second parameter is used.
			fillChar = params[1].charAt(0);
		}

		// Strings already at least this wide come back unchanged.
		long width = StringUtil.parseLong(params[0], 0);

		// do centering now
		if (value.length() < width) {
			String fill = "";
			long padding = width - value.length();

			for (int i = 0; i < padding / 2; i++) {
				fill += fillChar;
			}
			// When the padding total is odd, the extra character goes on the left: value ab at
			// width 7 has 5 to add, 2 on each side plus 1 more on the left.
			value = fill
					+ (padding - (padding / 2) == (padding / 2) ? "" : "" + fillChar) + value
					+ fill;
		}

		return value;
	}

}
