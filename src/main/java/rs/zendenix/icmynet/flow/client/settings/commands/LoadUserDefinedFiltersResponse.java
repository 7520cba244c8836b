/*
 * Reply that carries the loaded user-mapping filters and a separate count of filters.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingFilter;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class LoadUserDefinedFiltersResponse extends Response {
	
	private static final long serialVersionUID = 1L;
	
	private List<UserMappingFilter> loadedFilters;
		
	/**
	 * This count is set apart from the list, so nothing keeps it equal to loadedFilters.size(). It
	 * starts at 0, and the list starts as null.
	 */
	private int numOfFilters;
	
	public List<UserMappingFilter> getLoadedFilters() {
		return loadedFilters;
	}
	
	public void setLoadedFilters(List<UserMappingFilter> loadedFilters) {
		this.loadedFilters = loadedFilters;
	}

	public int getNumOfFilters() {
		return numOfFilters;
	}

	public void setNumOfFilters(int numOfFilters) {
		this.numOfFilters = numOfFilters;
	}

}
