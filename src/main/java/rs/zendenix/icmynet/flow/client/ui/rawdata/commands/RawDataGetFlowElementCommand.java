/*
 * Carries a flow-data request to the server: a session, an action from RawFilesCommandType, a key,
 * the files concerned, plus paging, filter, grouping, ordering and display options. The
 * no-argument constructor leaves every field unset, as GWT serialization requires. The
 * three-argument constructor sets only the type and key, so files, page size and query options
 * must be added afterwards through setters. Any field never set stays null, false or 0.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.commands;

import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class RawDataGetFlowElementCommand extends Command<RawDataGetFlowElementResponse>{

	private static final long serialVersionUID = 1L;
	private List<FileInfo> files;
	private RawFilesCommandType type;
	
	private String key;
	
	private int pageSize;
	
	private String calledBy;
	
	
	public RawDataGetFlowElementCommand() {
		
	}
	
	public RawDataGetFlowElementCommand(SecureSession session,RawFilesCommandType type,String key) {
		super(session);
		this.type=type;
		this.key=key;
	}
	
	public List<FileInfo> getFiles() {
		return files;
	}

	public void setFiles(List<FileInfo> files) {
		this.files = files;
	}
	
	public RawFilesCommandType getRawFilesCommandType() {
		return type;
	}

	public void setType(RawFilesCommandType type) {
		this.type = type;
	}

	/**
	 * The actions a request can name: OPEN, CLOSE, REQUEST, REFRESH and the paging moves NEXT,
	 * PREV and FIRST; the choice is read through getRawFilesCommandType but written through
	 * setType.
	 */
	public static enum RawFilesCommandType {OPEN,CLOSE,REQUEST,NEXT,PREV,FIRST,REFRESH}; 
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}
	
	public String getCalledBy() {
		return calledBy;
	}

	public void setCalledBy(String calledBy) {
		this.calledBy = calledBy;
	}
	
	/**
	 * Filters map one string to another, grouping takes a single name, and ordering maps a name to
	 * a SortDirection; the setter and getter names differ (setFilterMap and getFilterByMap,
	 * setGroupBy and getSingleGroupBy, setOrderBy and getOrderByMap).
	 */
	private HashMap<String, String> filterByMap;
	private String singleGroupBy;
	private HashMap<String, SortDirection> orderByMap;
	
	private boolean showNames;

	public void setFilterMap(HashMap<String, String> filterByMap) {
		this.filterByMap = filterByMap;
	}

	public void setGroupBy(String singleGroupBy) {
		this.singleGroupBy = singleGroupBy;
	}

	public void setOrderBy(HashMap<String, SortDirection> orderByMap) {
		this.orderByMap = orderByMap;
	}

	public HashMap<String, String> getFilterByMap() {
		return filterByMap;
	}

	public String getSingleGroupBy() {
		return singleGroupBy;
	}

	public HashMap<String, SortDirection> getOrderByMap() {
		return orderByMap;
	}

	public boolean isShowNames() {
		return showNames;
	}

	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
	}
	
	private boolean bidirectional;

	public boolean isBidirectional() {
		return bidirectional;
	}

	public void setBidirectional(boolean bidirectional) {
		this.bidirectional = bidirectional;
	}
}
