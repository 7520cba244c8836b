package rs.zendenix.icmynet.common.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host platform's translation of a match string into a regular expression: the
 * text stands for itself, "*" for any text, and each macro "<TOKEN>" of the tokens given for its
 * value. For Java, each macro's value is a group named by its template token without the
 * characters that are not letters or digits; for the search server (which matches a whole
 * keyword), the expression has no named groups and may have text before and after.
 */
public final class FilterRegexGenerator {

	private static final Pattern PARTS = Pattern.compile("<([^<>]+)>|\\*");

	private FilterRegexGenerator() {
	}

	public static String generate(String matchString, RegexToken[] tokens, boolean forSearch) {
		StringBuilder regex = new StringBuilder(forSearch ? ".*" : "");
		Matcher part = PARTS.matcher(matchString);
		int literal = 0;
		while (part.find()) {
			RegexToken token = part.group(1) == null ? null : find(tokens, part.group(1));
			if (part.group(1) != null && token == null) {
				continue;
			}
			regex.append(quote(matchString.substring(literal, part.start()), forSearch));
			if (token == null) {
				regex.append(".*");
			} else if (forSearch) {
				regex.append('(').append(token.getRegex()).append(')');
			} else {
				regex.append("(?<").append(token.getTemplateToken().replaceAll("[^A-Za-z0-9]", "")).append('>').append(token.getRegex()).append(')');
			}
			literal = part.end();
		}
		regex.append(quote(matchString.substring(literal), forSearch));
		return forSearch ? regex.append(".*").toString() : regex.toString();
	}

	private static RegexToken find(RegexToken[] tokens, String templateToken) {
		for (RegexToken token : tokens) {
			if (token.getTemplateToken().equals(templateToken)) {
				return token;
			}
		}
		return null;
	}

	private static String quote(String text, boolean forSearch) {
		if (!forSearch) {
			return text.isEmpty() ? "" : Pattern.quote(text);
		}
		StringBuilder quoted = new StringBuilder();
		for (char c : text.toCharArray()) {
			quoted.append(Character.isLetterOrDigit(c) ? "" : "\\").append(c);
		}
		return quoted.toString();
	}
}
