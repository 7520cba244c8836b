package rs.zendenix.icmynet.utility;

/**
 * Stand-in for the host platform's builder of a text from parts between delimiters.
 */
public class ListAppender {

	private final StringBuilder text = new StringBuilder();
	private String delimiter = ", ";
	private boolean empty = true;

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public ListAppender append(String part) {
		if (!empty) {
			text.append(delimiter);
		}
		text.append(part);
		empty = false;
		return this;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
