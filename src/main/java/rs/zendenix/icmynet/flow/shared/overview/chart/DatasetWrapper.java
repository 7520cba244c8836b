/*
 * Holds chart datasets keyed by the pair of content and data-series kind, so there is at most one
 * dataset per combination. Callers fill it with putDatasets, read single entries with
 * getDatasetsFor, and walk all entries with forEach, which hands each dataset and its two key
 * parts to a DataConsumer.
 */
package rs.zendenix.icmynet.flow.shared.overview.chart;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class DatasetWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Callback for forEach; it receives each dataset together with the content and kind it was
	 * stored under.
	 */
	public interface DataConsumer {
		void consume(XYDataset dataset, Content content, DataSeriesKind kind);
	}

	private Map<Pair<Content, DataSeriesKind>, XYDataset> datasets = new HashMap<Pair<Content, DataSeriesKind>, XYDataset>();

	public XYDataset getDatasetsFor(final Content content,
			final DataSeriesKind kind) {
		// Returns null when nothing was stored for that combination; the lookup depends on a
		// freshly built Pair matching the stored key by its two values.
		return datasets.get(generateKey(content, kind));
	}

	public void putDatasets(final XYDataset dataset,
			final Content content,
			final DataSeriesKind kind) {
		// A second put for the same content and kind replaces the earlier dataset.
		datasets.put(generateKey(content, kind), dataset);
	}

	public boolean isEmpty() {
		// Only the BYTES/PLUS dataset decides emptiness, and only its first series, which must be
		// an XYSeries with no values. The entry has to be stored before this is called.
		return ((XYSeries)datasets.get(generateKey(Content.BYTES, DataSeriesKind.PLUS)).getSeriesByIndex(0)).getValueCount() == 0;
	}

	private static Pair<Content, DataSeriesKind> generateKey(final Content content,
			final DataSeriesKind kind) {
		return new Pair<Content, DataSeriesKind>(content, kind);
	}
	
	public void forEach(DataConsumer consumer) {
		// Iterating a copy of the keys lets the consumer add datasets without disturbing this
		// loop; keys added meanwhile are not visited.
		Set<Pair<Content, DataSeriesKind>> keySetSnapshot = new HashSet<Pair<Content, DataSeriesKind>>(datasets.keySet());
		for (Pair<Content, DataSeriesKind> key : keySetSnapshot) {
			//due to concurrency consideration datasets keySet can be modified between we made a snapshot of it and calling consumer
			if (datasets.containsKey(key)) {
				consumer.consume(datasets.get(key), key.getFirstValue(), key.getSecondValue());
			}
		}
	}
}
