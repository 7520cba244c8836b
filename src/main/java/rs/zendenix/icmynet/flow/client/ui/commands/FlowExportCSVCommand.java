/*
 * Describes a CSV export of flow data: string filters, one grouping value, a sort direction per
 * key, a key, a list of file descriptors and a language string. The constructors only attach the
 * session. Every other value comes through a setter and stays null until set.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowExportCSVCommand extends Command<FlowExportCSVResponse> {
	

	private static final long serialVersionUID = 1L;
	/**
	 * Filter values under string keys; a second put on the same key replaces the first value.
	 */
	private HashMap<String,String> filterByMap;
	private String groupBy;
	/**
	 * HashMap iteration does not follow insertion order, so this map on its own carries no
	 * priority between its sort keys.
	 */
	private HashMap<String,SortDirection> orderByMap;
	private String key;
	/**
	 * FileInfo entries passed as one list, null until setFileInfoList is called.
	 */
	private List<FileInfo> fileInfoList;
	private String language;

	public FlowExportCSVCommand() {
	}

	public FlowExportCSVCommand(SecureSession session) {
		super(session);
	}
	
	public void setFilterByMap(HashMap<String, String> filterByMap) {
		this.filterByMap = filterByMap;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

	public void setOrderByMap(HashMap<String, SortDirection> orderByMap) {
		this.orderByMap = orderByMap;
	}
	
	public HashMap<String, String> getFilterByMap() {
		return filterByMap;
	}

	public String getGroupBy() {
		return groupBy;
	}
	
	public HashMap<String, SortDirection> getOrderByMap() {
		return orderByMap;
	}
	
	public String getKey() {
		return key;
	}

	public List<FileInfo> getFileInfoList() {
		return fileInfoList;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	public void setFileInfoList(List<FileInfo> fileInfoList) {
		this.fileInfoList = fileInfoList;
	}
	
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
