package rs.zendenix.icmynet.chart.data;

/**
 * Stand-in for the pie chart library's slice: name, value, the object it stands for, and whether
 * it is pulled out as selected.
 */
public class PieDatapoint {

	private final String name;
	private final Double value;
	private final Object userObject;
	private boolean selected;

	public PieDatapoint(String name, Double value, Object userObject) {
		this.name = name;
		this.value = value;
		this.userObject = userObject;
	}

	public String getName() {
		return name;
	}

	public Double getValue() {
		return value;
	}

	public Object getUserObject() {
		return userObject;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
