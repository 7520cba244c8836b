package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Stand-in for the host platform's check of a port number.
 */
public class PortValidator extends NumberInRangeValidator {

	public PortValidator() {
		super(0, 65535);
	}
}
