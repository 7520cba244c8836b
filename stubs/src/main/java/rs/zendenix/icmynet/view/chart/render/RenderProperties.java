/*
 * Holds drawing settings as plain fields; unset ones keep Java defaults: null strings, zero size,
 * width and opacity, false dashing.
 */
package rs.zendenix.icmynet.view.chart.render;

import java.io.Serializable;

/**
 * Stand-in for the host platform's drawing properties of a chart element: colours, font, stroke
 * width and opacity.
 */
public class RenderProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fillColor;
	private String strokeColor;
	private String fontFamily;
	private int fontSize;
	private int strokeWidth;
	private double opacity;
	private boolean strokeDashArray;

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public String getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	/** A dashed line (a series to compare with). */
	public boolean isStrokeDashArray() {
		return strokeDashArray;
	}

	public void setStrokeDashArray(boolean strokeDashArray) {
		this.strokeDashArray = strokeDashArray;
	}
}
