package rs.zendenix.icmynet.model.elastic;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host platform's series of a throughput chart: one row's values by time slot
 * (the slot's date text), on the positive side and, for views with two sides, on the negative
 * side, drawn below the axis and so kept negative. Values added to a slot that already holds one
 * are added up.
 */
public class NetflowExporterDateHistogramBucket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String positiveColor;
	private String negativeColor;
	private final Map<String, Double> positiveMap = new TreeMap<String, Double>();
	private final Map<String, Double> negativeMap = new TreeMap<String, Double>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPositiveColor() {
		return positiveColor;
	}

	public void setPositiveColor(String positiveColor) {
		this.positiveColor = positiveColor;
	}

	public String getNegativeColor() {
		return negativeColor;
	}

	public void setNegativeColor(String negativeColor) {
		this.negativeColor = negativeColor;
	}

	public Map<String, Double> getPositiveMap() {
		return positiveMap;
	}

	public Map<String, Double> getNegativeMap() {
		return negativeMap;
	}

	public void addToPositiveMap(String key, double value) {
		positiveMap.merge(key, value, Double::sum);
	}

	public void addToNegativeMap(String key, double value) {
		negativeMap.merge(key, -value, Double::sum);
	}

	/** The size of the slot's positive value; 0 for a slot without one. */
	public double getPositiveAbsVal(String key) {
		return Math.abs(positiveMap.getOrDefault(key, 0d));
	}

	/** The size of the slot's negative value; 0 for a slot without one. */
	public double getNegativeAbsVal(String key) {
		return Math.abs(negativeMap.getOrDefault(key, 0d));
	}
}
