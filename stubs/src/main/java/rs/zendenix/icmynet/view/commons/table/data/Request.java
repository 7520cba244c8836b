package rs.zendenix.icmynet.view.commons.table.data;

import java.io.Serializable;

/**
 * Stand-in for the host platform's table data request (which page of a table the browser asks
 * for). No member of it is called yet.
 */
public class Request implements Serializable {

	private static final long serialVersionUID = 1L;
}
