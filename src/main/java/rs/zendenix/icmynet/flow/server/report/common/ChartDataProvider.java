/*
 * Turns the XY datasets and summary of a DataLoaderResult into DynamicReports chart inputs. The
 * line-chart inputs are a time-indexed data source, matching XY series builders and series colors;
 * the pie-chart inputs are slice data, a title and colors. Datasets are picked by content type and
 * traffic direction read from their keys, and a series is dropped when a selected row key names a
 * different series. createChartDataSource() first pads and resamples non-total series to the main
 * total dataset and fills time gaps with zero samples, changing the datasets held by the result in
 * place, which later calls on this provider then see. Series builders and colors follow the same
 * dataset and series order, and builders name data source columns by the same "<dataset
 * key>_<series key>" string.
 */
package rs.zendenix.icmynet.flow.server.report.common;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.chart.CategoryChartSerieBuilder;
import net.sf.dynamicreports.report.builder.chart.XyChartSerieBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderResult;
import rs.zendenix.icmynet.flow.server.dataloader.DatasetSampler;
import rs.zendenix.icmynet.flow.server.dataloader.MaxDatasetSamplerStrategy;
import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

public class ChartDataProvider {
	
	/**
	 * Which traffic direction to chart; the ordinal also indexes grouping selectors and
	 * SummaryElement.CompareType values (POSITIVE 0, NEGATIVE 1).
	 */
	public enum DataSelection {
		POSITIVE, NEGATIVE, POSITIVE_NEGATIVE;
	}
	
	private Content content;
	private ChartRenderer renderer;
	private SmartRequest request;
	private DataLoaderResult result;
	/**
	 * Series key of a chosen table row; when non-null, every other series is left out of the chart
	 * inputs.
	 */
	private String selectedRowKey;
	
	public ChartDataProvider(ChartRenderer renderer, SmartRequest request, DataLoaderResult result,
			String selectedRowKey) {
		this.renderer = renderer;
		this.request = request;
		this.result = result;
		content = request.getFieldSelectors().getContent();
		this.selectedRowKey = selectedRowKey;
	}
	
	public ChartRenderer getRenderer() {
		return renderer;
	}
	
	/**
	 * Returns demanded content (bytes, packets, or flows).
	 * @return demanded content
	 */
	public Content getContent() {
		return content;
	}
	
	public SmartRequest getRequest() {
		return request;
	}
	
	private boolean datasetMatchedContent(XYDataset dataset, DataSelection selection) {
		String contentName = content.name();
		// Builds the content prefix of a dataset key by trimming the enum name: BYTES gives
		// "BYTE_", FLOWS gives "FLOW_", and PACKETS loses three letters to give "PACK_".
		contentName = contentName.substring(0, contentName.length() - (content == Content.PACKETS ? 3 : 1)) + "_";
		String datasetKey = dataset.getKey().toString();
		boolean selectionMatched = true;
		boolean datasetTypeMatched = datasetKey.contains(contentName);
		if (!datasetTypeMatched) {
			return false;
		}
		if (selection != DataSelection.POSITIVE_NEGATIVE) { // Filter series per selection
			// The direction is the text after the last underscore of the key, and it matches when
			// the selection name contains it; a key ending "_POSITIVE" passes only for POSITIVE
			// here.
			String[] datasetNameParts = datasetKey.split("_");
			String datasetDirection = datasetNameParts[datasetNameParts.length - 1];
			selectionMatched = selection.toString().contains(datasetDirection);
		}
		return selectionMatched;
	}
	
	/**
	 * For every series, adds a zero sample one delta before the first sample and one at the end of
	 * the last, then rebuilds the series with zero samples stepped by delta through each gap where
	 * a sample's end does not meet the next start. Each series must hold at least one value.
	 */
	private void fillDatasetGaps() {
		for (XYDataset dataset : result.getDatasets()) {
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				XYSeries series = (XYSeries) dataset.getSeriesByIndex(s);
				Integer gapIndex = null;
				XYSample first = (XYSample) series.getValue(0);
				XYSample last = (XYSample) series.getValue(series.getValueCount() - 1);
				series.insertValue(0, new XYSample(first.getX() - first.getDelta(), first.getDelta(), 0));
				series.addValue(new XYSample(last.getSampleEnd(), last.getDelta(), 0));
				XYSample dpNext;
				// Only the first gap is searched for here; the rebuild below walks the rest of the
				// series and fills every later gap too.
				for (int d = 0; d < series.getValueCount() - 1; d++) {
					XYSample dp = (XYSample) series.getValue(d);
					dpNext = (XYSample) series.getValue(d + 1);
					if (dp.getSampleEnd() != dpNext.getX()) {
						gapIndex = d;
						break;
					}
				}
				if (gapIndex != null) {
					XYSeries newSeries = new XYSeries(series.getKey(),
							new ArrayList<XYDatapoint>(series.getValues().subList(0, gapIndex)));
					for (int d = gapIndex; d < series.getValueCount(); d++) {
						XYSample dp = (XYSample) series.getValue(d);
						newSeries.addValue(dp);
						if (d == series.getValueCount() - 1) {
							break;
						}
						dpNext = (XYSample) series.getValue(d + 1);
						if (dp.getSampleEnd() != dpNext.getX()) {
							double lastEnd = dp.getSampleEnd();
							double delta = dp.getDelta();
							// Stops once a filler would start at or past the next sample, so a gap
							// that is not a whole number of deltas ends with a filler reaching
							// beyond the next start.
							while (lastEnd < dpNext.getX()) {
								newSeries.addValue(new XYSample(lastEnd, delta, 0));
								lastEnd += delta;
							}
						}
					}
					// The rebuilt series replaces the old one at the same index in the dataset's
					// own series list.
					dataset.getAllSeries().set(s, newSeries);
				}
			}
		}
	}
	
	
	public JRDataSource createChartDataSource() {
		// Order matters: resampling first aligns series to the total dataset's range and sample
		// count, and gap filling then runs on the aligned series.
		resampleIfNeeded();
		fillDatasetGaps();
		return createChartDataSource(DataSelection.POSITIVE_NEGATIVE);
	}
	
	public JRDataSource createChartDataSource(DataSelection selection) {
		selection = resolveDataSelection(selection);
		HashSet<String> keys = new HashSet<>();
		// ====< time: map <series key, value> >====
		HashMap<Double, HashMap<String, Double>> map = new HashMap<>();
		// Line renderers chart raw values; any other renderer name gets per-dataset running sums.
		boolean isLineRenderer = renderer.name().contains("LINE");
		for (XYDataset dataset : result.getDatasets()) {
			if (datasetMatchedContent(dataset, selection)) {
				String datasetKey = dataset.getKey().toString();
				// Running sum per time point, reset for each dataset so stacking never crosses
				// datasets; example: series A=3 and B=5 at one time give columns A 3 and B 8.
				HashMap<Double, Double> stackedValues = new HashMap<>();
				for (XYSeries serie : dataset.getAllSeries()) {
					if (isSerieHidden(serie.getKey().toString())) {
						continue;
					}
					String key = datasetKey + "_" + serie.getKey().toString();
					keys.add(key);
					for (XYDatapoint dp : serie.getValues()) {
						// Series with different time points still share rows: each x value gets
						// its own row map, and missing cells become 0 later.
						HashMap<String, Double> valueMap = map.get(dp.getX());
						if (valueMap == null) {
							valueMap = new HashMap<>();
							map.put(dp.getX(), valueMap);
						}
						if (isLineRenderer) {
							valueMap.put(key, dp.getY());
						} else {
							Double v = stackedValues.get(dp.getX());
							if (v == null) {
								v = 0.0;
							}
							stackedValues.put(dp.getX(), v + dp.getY());
							valueMap.put(key, stackedValues.get(dp.getX()));
						}
					}
				}
			}
		}
		return convertToDRDataSource(keys, map);
	}

	private JRDataSource convertToDRDataSource(HashSet<String> keys,
			HashMap<Double, HashMap<String, Double>> map) {
		// Columns are "time" followed by the keys in the HashSet's iteration order; cells are
		// looked up by key, so that order needs no match elsewhere.
		String series[] = keys.toArray(new String[keys.size()]);
		String[] columns = new String[series.length + 1];
		int i = 0;
		columns[i++] = "time";
		for (String key : series) {
			columns[i++] = key;
		}
		DRDataSource ds = new DRDataSource(columns);
		List<Double> timeList = new ArrayList<Double>(map.keySet());
		Collections.sort(timeList);
		// Rows come out in ascending time, and a series with no value at a time gets 0.0 in that
		// cell.
		for (Double doubleTime : timeList) {
			HashMap<String, Double> valueMap = map.get(doubleTime);
			int idx = 0;
			Object[] values = new Object[columns.length];
			values[idx++] = doubleTime;
			for (String key : series) {
				Double value = valueMap.get(key);
				if (value == null) {
					value = 0.0;
				}
				values[idx++] = value;
			}
			ds.add(values);
		}
		return ds;
	}
	
	public XyChartSerieBuilder[] createXYSeries() {
		return createXYSeries(DataSelection.POSITIVE_NEGATIVE);
	}
	
	public XyChartSerieBuilder[] createXYSeries(DataSelection selection) {
		selection = resolveDataSelection(selection);
		List<XyChartSerieBuilder> builders = new ArrayList<>();
		for (XYDataset dataset : result.getDatasets()) {
			if (datasetMatchedContent(dataset, selection)) {
				for (XYSeries serie : dataset.getAllSeries()) {
					if (isSerieHidden(serie.getKey().toString())) {
						continue;
					}
					String key = dataset.getKey() + "_" + serie.getKey().toString();
					// Each builder names a data source column by the same "<dataset key>_<series
					// key>" string used in createChartDataSource, with double values.
					builders.add(DynamicReports.cht.xySerie(key, DynamicReports.type.doubleType().getValueClass()));
				}
			}
		}
		return builders.toArray(new XyChartSerieBuilder[builders.size()]);
	}
	
	public Color[] createSeriesColor() {
		return createSeriesColor(DataSelection.POSITIVE_NEGATIVE);
	}
	
	/**
	 * Yields one color per series with the same filtering and in the same dataset and series order
	 * as createXYSeries.
	 */
	public Color[] createSeriesColor(DataSelection selection) {
		selection = resolveDataSelection(selection);
		List<Color> colors = new ArrayList<>();
		for (XYDataset dataset : result.getDatasets()) {
			if (datasetMatchedContent(dataset, selection)) {
				for (XYSeries serie : dataset.getAllSeries()) {
					if (isSerieHidden(serie.getKey().toString())) {
						continue;
					}
					String key = serie.getKey().toString();
					RenderProperties properties = dataset.getProperties(key);
					String color;
					// A fill color in the dataset's render properties wins; otherwise "#OT#" is
					// gray, "#TO#" black, and any other key takes a palette entry chosen by the
					// absolute hash code of the key.
					if (properties != null && properties.getFillColor() != null) {
						color = properties.getFillColor();
					} else {
						switch (key) {
							case "#OT#":
								color = "#A0A0A0";
								break;
							case "#TO#":
								color = "#000000";
								break;
							default:
								color = Colors.getInstance().get(Math.abs(key.hashCode()));
								break;
						}
					}
					// Color strings are parsed as hex after dropping their first character, so
					// they must look like "#RRGGBB".
					colors.add(new Color(Integer.parseInt(color.substring(1), 16)));
				}
			}
		}
		return colors.toArray(new Color[colors.size()]);
	}
	
	/**
	 * For plus-plus results, null and POSITIVE_NEGATIVE both fall back to POSITIVE, leaving one
	 * direction; otherwise null means POSITIVE_NEGATIVE and any other value passes through.
	 */
	public DataSelection resolveDataSelection(DataSelection selection) {
		if (result.isPlusPlus()) {
			return (selection != null && selection != DataSelection.POSITIVE_NEGATIVE) ? //
					selection : DataSelection.POSITIVE;
		} else {
			if (selection == null) {
				return DataSelection.POSITIVE_NEGATIVE;
			} else {
				return selection;
			}
		}
	}
	
	public String getYAxisTitle() {
		return content.asUnitThroughput();
	}
	
	public String getPieChartTitle(DataSelection direction) {
		// No grouping gives just the content's field value, and one grouping appends its selector;
		// with more, the selector at the direction's ordinal is used, so POSITIVE takes the first
		// and NEGATIVE the second.
		if (request.getFieldSelectors().getGrouping().isEmpty()) {
			return content.getFieldValue();
		} else if (request.getFieldSelectors().getGrouping().size() == 1) {
			return content.getFieldValue() + " " +
					((Selector) request.getFieldSelectors().getGrouping().get(0)).getFieldValue();
		} else {
			return content.getFieldValue() + " " +
					((Selector) request.getFieldSelectors().getGrouping().get(direction.ordinal())).getFieldValue();
		}
	}
	
	public CategoryChartSerieBuilder getPieChartSeries() {
		TextColumnBuilder<Long> values = DynamicReports
				.col.column("Values", "value", DynamicReports.type.longType());
		return DynamicReports.cht.serie(values);
	}
	
	public JRDataSource createPieChartDataSource(DataSelection direction) {
		ArrayList<SummaryElement> srcList = new ArrayList<>();
		List<SummaryElement> list = result.getSummary();
		// Total and Others are taken out of the summary list so only regular entries are sorted,
		// then re-added at the end, Others before Total, so the list returned by getSummary comes
		// back reordered.
		SummaryElement total = removeElement(list, "Total");
		SummaryElement others = removeElement(list, "Others");
		for (SummaryElement se : list) {
            // The compare type takes the direction's ordinal and must be set before the
            // reverse-order sort below, which uses the elements' own ordering.
            se.setCompareType(SummaryElement.CompareType.values()[direction.ordinal()]);
        }
		Collections.sort(list, Collections.reverseOrder());
		if (others != null) {
			list.add(others);
		}
		// Total becomes the only slice only when no other entry remains, Others included.
		if (list.isEmpty() && total != null) {
			srcList.add(total);
		} else {
			srcList.addAll(list);
		}
		DRDataSource dataSource = new DRDataSource("key", "value");
		for (SummaryElement se : srcList) {
			// POSITIVE reads the positive sum; NEGATIVE and POSITIVE_NEGATIVE both read the
			// negative sum.
			Long value = (direction == DataSelection.POSITIVE) ? se.getSumPositive() : se.getSumNegative();
			dataSource.add(se.getKey(), value);
		}
		if (total != null) {
			list.add(total);
		}
		return dataSource;
	}
	
	/**
	 * Keys each summary entry to the palette color createSeriesColor picks for an unstyled key,
	 * gives Others the gray used for "#OT#" and leaves Total out of the map; both are removed and
	 * re-added at the end of the summary list.
	 */
	public Map<String, Color> getSeriesColorsByKey() {
		HashMap<String, Color> map = new HashMap<String, Color>();
		List<SummaryElement> list = result.getSummary();
		SummaryElement total = removeElement(list, "Total");
		SummaryElement others = removeElement(list, "Others");
		for (SummaryElement se : list) {
			String color = Colors.getInstance().get(Math.abs(se.getKey().hashCode()));
			map.put(se.getKey(), new Color(Integer.parseInt(color.substring(1), 16)));
		}
		if (others != null) {
			map.put(others.getKey(), new Color(0xA0A0A0));
			list.add(others);
		}
		if (total != null) {
			list.add(total);
		}
		return map;
	}
	
	/**
	 * Scans from the end, so with duplicate names the last match is removed and returned; returns
	 * null when none matches.
	 */
	private SummaryElement removeElement(List<SummaryElement> list, String name) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getName().equals(name)) {
				return list.remove(i);
			}
		}
		return null;
	}
	
	private boolean isSerieHidden(String key) {
		// A null selection hides nothing.
		return selectedRowKey != null && !selectedRowKey.equals(key);
	}
	
	/**
	 * Aligns all non-total series to the main total dataset: series with fewer samples and a different delta
	 * are padded with zero values over the total's time range, then all non-total datasets are resampled to
	 * the total's sample count.
	 */
	private void resampleIfNeeded() {
		// check delta in total dataset, and fill all series with 'zero' values according to it
		
		XYDataset totalDataset = getMainTotalDataset(result.getDatasets(), content);
		
		// Without a main total dataset nothing is padded and nothing is resampled.
		if (totalDataset == null) {
			return;
		}
		
		// Only the first series of the total dataset sets the reference range, sample count and
		// delta, and it must hold at least one sample.
		XYSeries totalSeries = (XYSeries) totalDataset.getSeriesByIndex(0);
		XYSample firstTotalSample = (XYSample) totalSeries.getValue(0);
		XYSample lastTotalSample = (XYSample) totalSeries.getValue(totalSeries.getValueCount() - 1);
		int totalValueCount = totalSeries.getValueCount();
		double totalDelta = firstTotalSample.getDelta();
		
		for (XYDataset dataset : result.getDatasets()) {
			// skip total datasets
			if (isTotalDataset(dataset.getKey().toString())) {
				continue;
			}
			
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				XYSeries series = (XYSeries)dataset.getSeriesByIndex(s);
				XYSample first = (XYSample)series.getValue(0);
				int seriesValueCount = series.getValueCount();
				double seriesDelta = first.getDelta();
				// Example: against a total of 60 samples at delta 60000, a series of 30 samples at
				// delta 120000 is padded, while one with fewer samples at delta 60000 is left as
				// it is.
				boolean containsGaps = isSeriesContainsGaps(seriesValueCount, seriesDelta, totalValueCount, totalDelta);
				if(containsGaps) {
					XYSeries newSeries = fillZeroValues(firstTotalSample, lastTotalSample, series);
					dataset.getAllSeries().set(s, newSeries);
				}
			}
		}
		
		// Resampling runs even when no series was padded, over every non-total dataset.
		resampleSeries(result, totalValueCount);
	}

	/**
	 * Builds a new series from the total's first x to its last: a zero at each end, zeros stepped
	 * by the series' own first and last deltas out to them, and the original samples with internal
	 * gaps filled. Example: total from 0 to 100 and a series starting at 30 with delta 10 gives
	 * leading zeros at 0, 10 and 20.
	 */
	private XYSeries fillZeroValues(XYSample firstTotalSample, XYSample lastTotalSample, XYSeries series) {
		XYSample first = (XYSample) series.getValue(0);
		XYSample last = (XYSample) series.getValue(series.getValueCount() - 1);
		
		// create new series
		XYSeries newSeries = new XYSeries(series.getKey(), new ArrayList<>());
		
		// add new zeros values at the beginning
		newSeries.addValue(new XYSample(firstTotalSample.getX(), firstTotalSample.getDelta(), 0));
		double current = first.getX() - first.getDelta();
		// Fillers are built counting back from the first sample, then added in ascending order
		// after the first total sample.
		List<XYSample> leading = new ArrayList<>();
		// The strict comparison keeps a filler off the first total x, which already has its zero.
		while (firstTotalSample.getX() < current) {
			leading.add(new XYSample(current, first.getDelta(), 0));
			current -= first.getDelta();
		}
		Collections.reverse(leading);
		for (XYSample sample : leading) {
			newSeries.addValue(sample);
		}
		
		// add all original values
		XYSample dpNext;
		for (int d = 0; d < series.getValueCount(); d++) {
			XYSample dp = (XYSample) series.getValue(d);
			newSeries.addValue(dp);
			if (d == series.getValueCount() - 1) {
				break;
			}
			dpNext = (XYSample) series.getValue(d + 1);
			if (dp.getSampleEnd() != dpNext.getX()) {
				double lastEnd = dp.getSampleEnd();
				double delta = dp.getDelta();
				while (lastEnd < dpNext.getX()) {
					newSeries.addValue(new XYSample(lastEnd, delta, 0));
					lastEnd += delta;
				}
			}
		}
		
		// add new zeros values at the end
		current = last.getX() + last.getDelta();
		// Likewise the strict comparison leaves the last total x to the closing zero sample.
		while (current < lastTotalSample.getX()) {
			newSeries.addValue(new XYSample(current, last.getDelta(), 0));
			current += last.getDelta();
		}
		newSeries.addValue(new XYSample(lastTotalSample.getX(), lastTotalSample.getDelta(), 0));
		return newSeries;
	}
	
	private void resampleSeries(DataLoaderResult result, int targetSampleCount) {
		DatasetSampler resampler = new DatasetSampler(new MaxDatasetSamplerStrategy());
		// Datasets whose key contains "TOTAL" are kept as they are, and every other dataset is
		// replaced by a copy resampled to the target count; the result gets the new list in the
		// same order.
		List<XYDataset> original = result.getDatasets();
		List<XYDataset> sampled = new ArrayList<>(original.size());
		for (XYDataset originalDataset : original) {
			if (originalDataset.getKey().toString().contains("TOTAL")) {
				sampled.add(originalDataset);
			} else {
				sampled.add(resampler.simpleProcess(originalDataset, targetSampleCount));
			}
		}
		result.setDatasets(sampled);
	}
	
	/**
	 * Maps content to the key fragment used in dataset names; any other content value matches on
	 * its full name.
	 */
	private boolean isMainDataset(String key, Content content) {
		String cnt = null;
		switch (content) {
			case BYTES:
				cnt = "BYTE";
				break;
			case PACKETS:
				cnt = "PACK";
				break;
			case FLOWS:
				cnt = "FLOW";
				break;
			default:
				cnt = content.toString();
				break;
		}
		return key.contains(cnt);
	}
	
	private boolean isTotalDataset(String key) {
		return key != null && key.contains("TOTAL");
	}
	
	/**
	 * Returns the first dataset whose key contains both "TOTAL" and the content fragment, or null.
	 */
	private XYDataset getMainTotalDataset(List<XYDataset> datasets, Content content) {
		for (XYDataset dataset : datasets) {
			String key = dataset.getKey().toString();
			if (isTotalDataset(key) && isMainDataset(key, content)) {
				return dataset;
			}
		}

		return null;
	}
	
	private boolean isSeriesContainsGaps(int seriesValueCount, double seriesDelta, int totalValueCount, double totalDelta) {
		return (seriesValueCount < totalValueCount) && (seriesDelta != totalDelta);
	}
	
}
