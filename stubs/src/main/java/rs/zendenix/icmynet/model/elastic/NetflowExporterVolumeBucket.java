package rs.zendenix.icmynet.model.elastic;

import java.io.Serializable;

/**
 * Stand-in for the host platform's slice of a volume chart: one row's volume, the positive side
 * and, for views with two sides, the negative side, each with its colour.
 */
public class NetflowExporterVolumeBucket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String positiveColor;
	private String negativeColor;
	private long positiveValue;
	private long negativeValue;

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

	public long getPositiveValue() {
		return positiveValue;
	}

	public void setPositiveValue(long positiveValue) {
		this.positiveValue = positiveValue;
	}

	public long getNegativeValue() {
		return negativeValue;
	}

	public void setNegativeValue(long negativeValue) {
		this.negativeValue = negativeValue;
	}
}
