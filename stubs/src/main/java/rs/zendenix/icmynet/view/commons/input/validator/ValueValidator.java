package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check of an input's text: the reason it is refused, or null.
 */
public interface ValueValidator {

	String validate(String value);
}
