package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Stand-in for the host platform's set of chart series drawn together, with the drawing
 * properties of each series by its key.
 */
public class XYDataset implements Serializable {

	private static final long serialVersionUID = 1L;

	private Comparable<?> key;
	private ArrayList<XYSeries> series = new ArrayList<XYSeries>();
	private HashMap<String, RenderProperties> properties = new HashMap<String, RenderProperties>();

	public XYDataset() {
	}

	public XYDataset(Comparable<?> key) {
		this.key = key;
	}

	/** A copy of the series and their properties under another key. */
	public XYDataset(XYDataset source, Comparable<?> key) {
		this.key = key;
		this.series = new ArrayList<XYSeries>(source.series);
		this.properties = new HashMap<String, RenderProperties>(source.properties);
	}

	public Comparable<?> getKey() {
		return key;
	}

	public List<XYSeries> getAllSeries() {
		return series;
	}

	public int getSeriesCount() {
		return series.size();
	}

	public void addSeries(XYSeries added) {
		series.add(added);
	}

	public void addSeriesWithProperties(XYSeries added, RenderProperties seriesProperties) {
		series.add(added);
		properties.put(String.valueOf(added.getKey()), seriesProperties);
	}

	/** The drawing properties of the series with the key, or null. */
	public RenderProperties getProperties(Comparable<?> seriesKey) {
		return properties.get(String.valueOf(seriesKey));
	}
}
