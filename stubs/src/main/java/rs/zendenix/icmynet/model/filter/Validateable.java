package rs.zendenix.icmynet.model.filter;

/**
 * Stand-in for the host platform's part of a condition that validation rules check.
 */
public interface Validateable {
}
