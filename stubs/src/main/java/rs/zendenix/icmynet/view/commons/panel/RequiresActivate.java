package rs.zendenix.icmynet.view.commons.panel;

/**
 * Stand-in for the host platform's contract of a view that does its work when it is shown.
 */
public interface RequiresActivate {

	void activate();
}
