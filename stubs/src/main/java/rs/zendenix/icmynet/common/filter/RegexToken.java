package rs.zendenix.icmynet.common.filter;

/**
 * Stand-in for the host platform's macro of a match string: written as "<" + template token + ">",
 * it stands for a value that the regular expression matches.
 */
public interface RegexToken {

	String getTemplateToken();

	/** The value's regular expression, in the syntax that both Java and the search server read. */
	String getRegex();
}
