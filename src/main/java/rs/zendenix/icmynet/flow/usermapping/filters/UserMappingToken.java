package rs.zendenix.icmynet.flow.usermapping.filters;

import rs.zendenix.icmynet.common.filter.RegexToken;

/**
 * The macros of an end-user filter's match string, <USERNAME>, <DOMAIN> and <USER-IP>, with the
 * values each stands for.
 */
public enum UserMappingToken implements RegexToken {
	/**
	 * The regexes bound what each group can take: a user name may carry "$" and a domain may not,
	 * and the address class takes hex digits, dots and colons, so both IPv4 and IPv6 fit.
	 */
	USERNAME("USERNAME", "[A-Za-z0-9_.$\\-]+"), DOMAIN("DOMAIN", "[A-Za-z0-9_.\\-]+"), IP_ADDRESS("USER-IP", "[0-9A-Fa-f.:]+");

	private final String templateToken;
	private final String regex;

	UserMappingToken(String templateToken, String regex) {
		this.templateToken = templateToken;
		this.regex = regex;
	}

	@Override
	public String getTemplateToken() {
		return templateToken;
	}

	@Override
	public String getRegex() {
		return regex;
	}

	@Override
	public String toString() {
		return templateToken;
	}
}
