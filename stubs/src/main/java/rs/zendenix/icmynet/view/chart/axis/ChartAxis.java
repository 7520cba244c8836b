package rs.zendenix.icmynet.view.chart.axis;

import rs.zendenix.icmynet.view.chart.axis.format.AxisFormat;
import rs.zendenix.icmynet.view.chart.axis.format.DecimalFormat;
import rs.zendenix.icmynet.view.chart.axis.scale.DecimalTickScale;
import rs.zendenix.icmynet.view.chart.axis.scale.TickScale;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Stand-in for the host platform's chart axis: name, tick count, text format and tick scale, a
 * fixed range (clip range) or the data's range widened by paddings, and whether guides, only the
 * end ticks, and tick texts are shown.
 */
public class ChartAxis {

	private String name;
	private int numberOfTicks = 6;
	private AxisFormat format = new DecimalFormat();
	private TickScale scale = new DecimalTickScale();
	private RenderProperties properties = new RenderProperties();
	private Double clipFrom;
	private Double clipTo;
	private double lowerPadding;
	private double upperPadding;
	private boolean showGuides = true;
	private boolean showOnlyMinAndMax;
	private boolean showTickLabels = true;

	public ChartAxis(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumberOfTicks() {
		return numberOfTicks;
	}

	public ChartAxis setNumberOfTicks(int numberOfTicks) {
		this.numberOfTicks = numberOfTicks;
		return this;
	}

	public ChartAxis setShowGuides(boolean showGuides) {
		this.showGuides = showGuides;
		return this;
	}

	public ChartAxis setShowOnlyMinAndMax(boolean showOnlyMinAndMax) {
		this.showOnlyMinAndMax = showOnlyMinAndMax;
		return this;
	}

	public ChartAxis setShowTickLabels(boolean showTickLabels) {
		this.showTickLabels = showTickLabels;
		return this;
	}

	public boolean isShowGuides() {
		return showGuides;
	}

	public boolean isShowTickLabels() {
		return showTickLabels;
	}

	public AxisFormat getFormat() {
		return format;
	}

	public void setFormat(AxisFormat format) {
		this.format = format;
	}

	public void setScale(TickScale scale) {
		this.scale = scale;
	}

	public RenderProperties getProperties() {
		return properties;
	}

	public void setProperties(RenderProperties properties) {
		this.properties = properties;
	}

	public void setClipRange(double from, double to) {
		this.clipFrom = from;
		this.clipTo = to;
	}

	public void setLowerPadding(double lowerPadding) {
		this.lowerPadding = lowerPadding;
	}

	/** Paddings as shares of the data's span, below and above. */
	public void setPadding(double lower, double upper) {
		this.lowerPadding = lower;
		this.upperPadding = upper;
	}

	/** The axis range for data between min and max. */
	public double[] range(double min, double max) {
		if (clipFrom != null) {
			return new double[] { clipFrom, clipTo };
		}
		double span = max - min == 0 ? Math.max(1, Math.abs(max)) : max - min;
		return new double[] { min - span * lowerPadding, max + span * upperPadding };
	}

	public double[] ticks(double from, double to) {
		return scale.ticks(from, to, showOnlyMinAndMax ? 2 : numberOfTicks);
	}
}
