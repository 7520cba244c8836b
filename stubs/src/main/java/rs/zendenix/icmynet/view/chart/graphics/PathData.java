package rs.zendenix.icmynet.view.chart.graphics;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;

import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

/**
 * Stand-in for the host platform's drawn path of a chart series: the series and the path element.
 */
public class PathData {

	/** The drawn path. */
	public static class Path {
		private final String elementId;

		Path(String elementId) {
			this.elementId = elementId;
		}

		/** Draws the path under all others of its plot. */
		public void sendToBack() {
			Element element = Document.get().getElementById(elementId);
			if (element != null && element.getParentElement() != null) {
				element.getParentElement().insertFirst(element);
			}
		}
	}

	private final XYSeries series;
	private final Path path;

	public PathData(XYSeries series, String elementId) {
		this.series = series;
		this.path = new Path(elementId);
	}

	public XYSeries getSeries() {
		return series;
	}

	public Path getPath() {
		return path;
	}
}
