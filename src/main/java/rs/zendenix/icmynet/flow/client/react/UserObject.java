/*
 * Carries the fields sent to React for a selected item: scope type, view, two ids, and a report
 * title kept in two parts and joined with "::".
 */
package rs.zendenix.icmynet.flow.client.react;

public class UserObject {
	private String nodeType;
	private String view;
	private String nodeFirstId;
	private String nodeSecondId;
	
	private String reportTitleFirst;
	private String reportTitleSecond;
	
	/**
	 * The default first title part is the literal text "null", so an untitled object reports
	 * "null::none".
	 */
	public UserObject() {
		nodeType = "";
		view = "";
		nodeFirstId = "";
		nodeSecondId = "";
		reportTitleFirst = "null";
		reportTitleSecond = null;
	}
	
	/**
	 * Leaves ids and both title parts null; string concatenation still makes the title
	 * "null::none".
	 */
	public UserObject(String nodeType, String view) {
		this.nodeType = nodeType;
		this.view = view;
	}
	
	public UserObject(String nodeType, String view, String nodeFirstId, String nodeSecondId, String title) {
		this.nodeType = nodeType;
		this.view = view;
		this.nodeFirstId = nodeFirstId;
		this.nodeSecondId = nodeSecondId;
	}
	
	/**
	 * Keeps the first two "::"-separated parts, so "A::B::C" gives A and B. Without a separator
	 * only the first part is set, and the second keeps its earlier value.
	 */
	public void setReportTitle(String title) {
		if(title.indexOf("::") > -1){
			String[] titleParts = title.split("::", -1);
			reportTitleFirst = titleParts[0];
			reportTitleSecond = titleParts[1];
		} else {
			reportTitleFirst = title;
		}
		
	}
	
	public void setReportTitle(String part1, String part2) {
		reportTitleFirst = part1;
		reportTitleSecond = part2;
		
	}
	
	/**
	 * A null second part is shown as "none", so "P" alone becomes "P::none".
	 */
	public String getReportTitle() {
		return reportTitleFirst + "::" + (reportTitleSecond == null ? "none" : reportTitleSecond);
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getNodeFirstId() {
		return nodeFirstId;
	}

	public void setNodeFirstId(String nodeFirstId) {
		this.nodeFirstId = nodeFirstId;
	}

	public String getNodeSecondId() {
		return nodeSecondId;
	}

	public void setNodeSecondId(String nodeSecondId) {
		this.nodeSecondId = nodeSecondId;
	}
	
	
}
