/*
 * Holds the server's reply to a flow-element request: one page of flows, whether a next and a
 * previous page exist, the current page number and an error message. LONG_INACTIVITY_ERROR is a
 * fixed message telling the user that opened files were closed after inactivity and must be
 * reopened.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.commands;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.rawdata.data.FlowElement;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class RawDataGetFlowElementResponse extends Response {
	
	private static final long serialVersionUID = 1L;
	public static final String LONG_INACTIVITY_ERROR="Due to long inactivity, all opened files were closed. You have to reopen it.";
	
	// the returned page of the flowElement list
	private List<FlowElement> flowList; 
	/**
	 * Both flags default to false, so a reply that never sets them reports no neighbouring pages.
	 */
	private boolean hasNext, hasPrev;
	private String errorMessage;
	private int currentPage;
	public List<FlowElement> getFlowList() {
		return flowList;
	}
	public void setFlowList(List<FlowElement> flowList) {
		this.flowList = flowList;
	}
	public boolean hasNext() {
		return hasNext;
	}
	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
	public boolean hasPrev() {
		return hasPrev;
	}
	public void setHasPrev(boolean hasPrev) {
		this.hasPrev = hasPrev;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage=currentPage;
	}
	public int getCurrentPage() {
		return currentPage;
	}
}
