package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Stand-in for the host platform's chart dataset: series under a key, each with how it is drawn.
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

	public void addSeries(XYSeries newSeries) {
		series.add(newSeries);
	}

	public void addSeriesWithProperties(XYSeries newSeries, RenderProperties seriesProperties) {
		series.add(newSeries);
		properties.put(String.valueOf(newSeries.getKey()), seriesProperties);
	}

	/** How the series of the key is drawn. */
	public void putProperties(Comparable<?> seriesKey, RenderProperties seriesProperties) {
		properties.put(String.valueOf(seriesKey), seriesProperties);
	}

	public List<XYSeries> getAllSeries() {
		return series;
	}

	public XYSeries getSeries(Comparable<?> seriesKey) {
		for (XYSeries s : series) {
			if (s.getKey().equals(seriesKey)) {
				return s;
			}
		}
		return null;
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesByIndex(int index) {
		return series.get(index);
	}

	public RenderProperties getProperties(Comparable<?> seriesKey) {
		return properties.get(String.valueOf(seriesKey));
	}

	/** From the earliest sample start to the latest sample end over all series; 0..0 without samples. */
	public DoubleRange getDatasetRange() {
		double lower = Double.MAX_VALUE;
		double upper = -Double.MAX_VALUE;
		for (XYSeries s : series) {
			for (XYSample sample : s.getValues()) {
				lower = Math.min(lower, sample.getX());
				upper = Math.max(upper, sample.getSampleEnd());
			}
		}
		return lower > upper ? new DoubleRange(0, 0) : new DoubleRange(lower, upper);
	}
}
