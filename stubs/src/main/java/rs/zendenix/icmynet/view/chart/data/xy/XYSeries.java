package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's series of a chart: a key (shown in tables and legends) and its
 * points in time order.
 */
public class XYSeries implements Serializable {

	private static final long serialVersionUID = 1L;

	private Comparable<?> key;
	private ArrayList<XYDatapoint> values = new ArrayList<XYDatapoint>();

	public XYSeries() {
	}

	public XYSeries(Comparable<?> key) {
		this.key = key;
	}

	public XYSeries(Comparable<?> key, List<XYDatapoint> values) {
		this.key = key;
		this.values = new ArrayList<XYDatapoint>(values);
	}

	public Comparable<?> getKey() {
		return key;
	}

	public List<XYDatapoint> getValues() {
		return values;
	}

	public void addValue(XYDatapoint value) {
		values.add(value);
	}

	public void insertValue(int index, XYDatapoint value) {
		values.add(index, value);
	}
}
