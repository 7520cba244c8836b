package rs.zendenix.icmynet.utility;

/**
 * Stand-in for the host platform's object that shows itself in trees, lists and titles.
 */
public interface CommonDisplayItem {

	String getDisplayText();
}
