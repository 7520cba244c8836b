package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's chart series: the samples of one line, in order, under a key.
 */
public class XYSeries implements Serializable {

	private static final long serialVersionUID = 1L;

	private Comparable<?> key;
	private List<XYSample> values = new ArrayList<XYSample>();

	public XYSeries(Comparable<?> key) {
		this.key = key;
	}

	public XYSeries(Comparable<?> key, List<? extends XYDatapoint> values) {
		this.key = key;
		for (XYDatapoint value : values) {
			this.values.add((XYSample) value);
		}
	}

	public Comparable<?> getKey() {
		return key;
	}

	public void addValue(XYSample value) {
		values.add(value);
	}

	public void insertValue(int index, XYSample value) {
		values.add(index, value);
	}

	public XYSample getValue(int index) {
		return values.get(index);
	}

	public int getValueCount() {
		return values.size();
	}

	public List<XYSample> getValues() {
		return values;
	}
}
