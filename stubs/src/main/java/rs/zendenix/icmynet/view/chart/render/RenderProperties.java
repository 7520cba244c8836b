package rs.zendenix.icmynet.view.chart.render;

import java.io.Serializable;

/**
 * Stand-in for the host platform's drawing style of a chart series: stroke colour and width, fill
 * colour (none for a plain line) and opacity.
 */
public class RenderProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	private String strokeColor;
	private int strokeWidth;
	private String fillColor;
	private double opacity;

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}
}
