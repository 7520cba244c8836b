package rs.zendenix.icmynet.model.dashboard;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Stand-in for the host platform's dashboard chart: a React view of one node of the module's
 * trees, named by the node's type (NodeType's name) and ids, with the view, unit, measure, traffic
 * type and graph type by their names, and the chart's title.
 */
@Entity
public class Chart implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String nodeType;
	private String nodeFirstId;
	private String nodeSecondId;
	private String view;
	private String unit;
	private String measure;
	private String trafficType;
	private String graphType;
	private boolean stepped;
	private String patternsTab;
	private String tagName;
	private String title;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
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

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getTrafficType() {
		return trafficType;
	}

	public void setTrafficType(String trafficType) {
		this.trafficType = trafficType;
	}

	public String getGraphType() {
		return graphType;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public boolean isStepped() {
		return stepped;
	}

	public void setStepped(boolean stepped) {
		this.stepped = stepped;
	}

	public String getPatternsTab() {
		return patternsTab;
	}

	public void setPatternsTab(String patternsTab) {
		this.patternsTab = patternsTab;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTitle() {
		return title;
	}
}
