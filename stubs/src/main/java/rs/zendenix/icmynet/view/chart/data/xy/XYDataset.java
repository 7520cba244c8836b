package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Stand-in for the host platform's chart dataset: series under a key, each with how it is drawn.
 */
public class XYDataset implements Serializable {

	private static final long serialVersionUID = 1L;

	private Comparable<?> key;
	private List<XYSeries> series = new ArrayList<XYSeries>();
	private Map<Object, RenderProperties> properties = new HashMap<Object, RenderProperties>();

	public XYDataset() {
	}

	public XYDataset(Comparable<?> key) {
		this.key = key;
	}

	public Comparable<?> getKey() {
		return key;
	}

	public void addSeries(XYSeries newSeries) {
		series.add(newSeries);
	}

	public void addSeriesWithProperties(XYSeries newSeries, RenderProperties seriesProperties) {
		series.add(newSeries);
		properties.put(newSeries.getKey(), seriesProperties);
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
		return properties.get(seriesKey);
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
