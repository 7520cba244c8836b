/*
 * Turns the datasets and summary held in a DataLoaderResult into DynamicReports data sources, XY
 * series builders and colours for flow charts. Datasets are chosen by checking their keys against
 * the requested content and a direction selection, after resolveDataSelection has normalised that
 * selection. createXYSeries and createSeriesColor walk the datasets in the same order, so the n-th
 * colour belongs to the n-th series. Data-source columns are matched to series by name rather than
 * by position. The pie chart methods temporarily take Total and Others out of the shared summary
 * list and put them back at its end.
 */
package rs.zendenix.icmynet.flow.server.report;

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

import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderResult;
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
    private Content content;
    private ChartRenderer renderer;
    private SmartRequest request;
    private DataLoaderResult result;

    public ChartDataProvider(ChartRenderer renderer, SmartRequest request, DataLoaderResult result) {
        this.renderer = renderer;
        this.request = request;
        this.result = result;
        this.content = request.getFieldSelectors().getContent();
    }

    public ChartRenderer getRenderer() {
        return renderer;
    }

    public Content getContent() {
        return content;
    }

    public SmartRequest getRequest() {
        return request;
    }

    private boolean datasetMatchedContent(XYDataset dataset, DataSelection selection) {
        String contentName = content.name();
        // Trims the content name and appends an underscore: PACKETS drops 3 characters giving
        // "PACK_", BYTES gives "BYTE_", and FLOWS gives "FLOW_".
        contentName = contentName.substring(0, contentName.length() - (content == Content.PACKETS ? 3 : 1)) + "_";
        String datasetKey = dataset.getKey().toString();
        boolean selectionMatched = true;
        boolean datasetTypeMatched = datasetKey.contains(contentName);
        if (!datasetTypeMatched) {
            return false;
        }

        // The direction is the text after the last underscore in the key. For example, a key
        // ending in "_NEGATIVE" passes NEGATIVE but not POSITIVE, while POSITIVE_NEGATIVE skips
        // this check.
        if (selection != DataSelection.POSITIVE_NEGATIVE) {
            String datasetNameParts[] = datasetKey.split("_");
            String datasetDirection = datasetNameParts[datasetNameParts.length - 1];
            selectionMatched = selection.toString().contains(datasetDirection);
        }
        return selectionMatched;
    }

    /**
     * Rewrites the result's series in place. Each call pads every series with another zero sample
     * at each end, so repeated calls keep extending them.
     */
    private void fillDatasetGaps() {
        for (XYDataset dataset : result.getDatasets()) {
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                XYSeries series = dataset.getSeries(s);
                Integer gapIndex = null;

                // extrapolate the first and the last values
                XYSample first = (XYSample) series.getValue(0);
                XYSample last = (XYSample) series.getValue(series.getValueCount() - 1);
                // Adds zero samples one step before the first sample and at the end of the last
                // one, so that area charts fall to zero at both edges.
                series.insertValue(0, new XYSample(first.getX() - first.getDelta(), first.getDelta(), 0.0));
                series.addValue(new XYSample(last.getSampleEnd(), last.getDelta(), 0.0));

                // check whether data series have missing packages
                for (int d = 0; d < series.getValueCount() - 1; d++) {
                    XYSample dp = (XYSample) series.getValue(d);
                    XYSample dpNext = (XYSample) series.getValue(d + 1);
                    // Sample boundaries are compared as exact doubles. An overlap, where the next
                    // x is before the end, also counts as a gap here, but the filling loop below
                    // adds nothing for it.
                    if (dp.getSampleEnd() != dpNext.getX()) {
                        gapIndex = d; // data series has missing packages
                        break;
                    }
                }

                // fill the missing packages
                if (gapIndex != null) {
                    // Keeps the samples before the first gap unchanged and rebuilds the rest.
                    XYSeries newSeries = new XYSeries(series.getKey(),
                        new ArrayList<XYDatapoint>(series.getValues().subList(0, gapIndex)));

                    for (int d = gapIndex; d < series.getValueCount(); d++) {
                        XYSample dp = (XYSample) series.getValue(d);
                        newSeries.addValue(dp);
                        if (d == series.getValueCount() - 1) {
                            break; // end
                        }

                        XYSample dpNext = (XYSample) series.getValue(d + 1);
                        if (dp.getSampleEnd() != dpNext.getX()) {
                            double lastEnd = dp.getSampleEnd();
                            double delta = dp.getDelta();

                            // Inserts zero samples stepping by the earlier sample's delta. For
                            // example, a sample at x=0 with delta 60 followed by one at x=180 gets
                            // zero samples added at 60 and 120.
                            while (lastEnd < dpNext.getX()) {
                                newSeries.addValue(new XYSample(lastEnd, delta, 0.0));
                                lastEnd += delta;
                            }
                        }
                    }

                    // Works only because getAllSeries returns the dataset's own list.
                    dataset.getAllSeries().set(s, newSeries);
                }
            }
        }
    }

    /**
     * The gaps are filled only through this no-argument entry point.
     */
    public JRDataSource createChartDataSource() {
        fillDatasetGaps();
        return createChartDataSource(DataSelection.POSITIVE_NEGATIVE);
    }

    public JRDataSource createChartDataSource(DataSelection selection) {
        selection = resolveDataSelection(selection);

        HashSet<String> keys = new HashSet<String>();
        // Maps each time value to its column values. A column key is the dataset key, an
        // underscore, and the series key.
        HashMap<Double, HashMap<String, Double>> map = new HashMap<Double, HashMap<String, Double>>();
        boolean isLineRenderer = renderer.name().contains("LINE"); // line
                                                                   // renderer,
                                                                   // otherwise
        // it is a stacking renderer
        for (XYDataset dataset : result.getDatasets()) {
            if (datasetMatchedContent(dataset, selection)) {
                String datasetKey = dataset.getKey().toString();
                // Running totals are kept separately for each dataset, so stacking never crosses
                // datasets.
                HashMap<Double, Double> stackedValues = new HashMap<Double, Double>();
                for (XYSeries serie : dataset.getAllSeries()) {
                    String key = datasetKey + "_" + serie.getKey().toString();
                    keys.add(key);
                    for (XYDatapoint dp : serie.getValues()) {
                        HashMap<String, Double> valueMap = map.get(dp.getX());
                        if (valueMap == null) {
                            valueMap = new HashMap<String, Double>();
                            map.put(dp.getX(), valueMap);
                        }

                        if (isLineRenderer) {
                            valueMap.put(key, dp.getY());
                        } else {
                            // stacking
                            Double v = stackedValues.get(dp.getX());
                            if (v == null) {
                                v = 0.0;
                            }
                            // Each column holds the running sum across the series before it. For
                            // example, A=2 and B=3 at the same x give A the value 2 and B the
                            // value 5.
                            stackedValues.put(dp.getX(), v + dp.getY());
                            valueMap.put(key, stackedValues.get(dp.getX()));
                        }

                    }
                }
            }
        }
        String series[] = keys.toArray(new String[keys.size()]);
        // Column zero is "time". The series columns follow in HashSet order, which is why they are
        // matched by name.
        String columns[] = new String[series.length + 1];

        int i = 0;
        columns[i++] = "time";
        for (String key : series) {
            columns[i++] = key;
        }

        DRDataSource ds = new DRDataSource(columns);

        List<Double> timeList = new ArrayList<Double>(map.keySet());
        // Rows are written in ascending time order.
        Collections.sort(timeList);

        for (Double doubleTime : timeList) {
            HashMap<String, Double> valueMap = map.get(doubleTime);
            i = 0;
            Object[] values = new Object[columns.length];
            values[i++] = doubleTime;
            for (String key : series) {
                Double value = valueMap.get(key);
                if (value == null) {
                    // A series with no point at this time gets 0.
                    value = 0.0;
                }
                values[i++] = value;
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

        List<XyChartSerieBuilder> builders = new ArrayList<XyChartSerieBuilder>();
        for (XYDataset dataset : result.getDatasets()) {
            if (datasetMatchedContent(dataset, selection)) {
                for (XYSeries serie : dataset.getAllSeries()) {
                    // The name matches the data-source column key, which is how each series finds
                    // its values.
                    String key = dataset.getKey() + "_" + serie.getKey().toString();
                    builders.add(DynamicReports.cht.xySerie(key,
                        DynamicReports.type.doubleType().getValueClass()));
                }
            }
        }
        return builders.toArray(new XyChartSerieBuilder[builders.size()]);
    }

    public Color[] createSeriesColor() {
        return createSeriesColor(DataSelection.POSITIVE_NEGATIVE);
    }

    public Color[] createSeriesColor(DataSelection selection) {
        selection = resolveDataSelection(selection);

        List<Color> colors = new ArrayList<Color>();
        for (XYDataset dataset : result.getDatasets()) {
            if (datasetMatchedContent(dataset, selection)) {
                for (XYSeries serie : dataset.getAllSeries()) {
                    String key = serie.getKey().toString();
                    String color;
                    // A fill colour set in the render properties wins over the defaults below.
                    RenderProperties properties = dataset.getProperties(key);
                    if (properties != null && properties.getFillColor() != null) {
                        color = properties.getFillColor();
                    } else {
                        switch (key) {
                        case "#OT#":
                            color = "#A0A0A0"; // other color
                            break;
                        case "#TO#":
                            color = "#000000"; // total color
                            break;
                        default:
                            // Any other key gets a palette colour from its hash, so the same key
                            // always gets the same colour.
                            color = Colors.getInstance().get(Math.abs(key.hashCode()));
                            break;
                        }
                    }
                    // Expects a "#RRGGBB" string; the leading character is dropped before the hex
                    // is parsed.
                    colors.add(new Color(Integer.parseInt(color.substring(1), 16)));
                }
            }
        }
        return colors.toArray(new Color[colors.size()]);
    }

    public DataSelection resolveDataSelection(DataSelection selection) {
        // For plus-plus results, both null and POSITIVE_NEGATIVE become POSITIVE. Otherwise only
        // null is replaced, by POSITIVE_NEGATIVE.
        if (result.isPlusPlus()) {
            return (selection == null || selection == DataSelection.POSITIVE_NEGATIVE) ? DataSelection.POSITIVE
                : selection;
        } else {
            return selection == null ? DataSelection.POSITIVE_NEGATIVE : selection;
        }
    }

    /**
     * Returns null for any content other than these three.
     */
    public String getYAxisTitle() {
        switch (content) {
        case BYTES:
            return "bits/s";
        case PACKETS:
            return "packets/s";
        case FLOWS:
            return "flows/s";
        default:
            return null;
        }
    }

    public String getPieChartTitle(DataSelection direction) {
        if (request.getFieldSelectors().getGrouping().isEmpty()) {
            return content.getFieldValue();
        } else {
            // The direction ordinal picks the grouping entry: POSITIVE takes index 0 and NEGATIVE
            // takes index 1.
            return content.getFieldValue() + " "
                + ((Selector) request.getFieldSelectors().getGrouping().get(direction.ordinal())).getFieldValue();
        }
    }

    public CategoryChartSerieBuilder getPieChartSeries() {
        TextColumnBuilder<Long> values = DynamicReports.col.column("Values", "value",
            DynamicReports.type.longType());
        return DynamicReports.cht.serie(values);
    }

    public JRDataSource createPieChartDataSource(DataSelection direction) {
        ArrayList<SummaryElement> srcList = new ArrayList<SummaryElement>();
        List<SummaryElement> list = result.getSummary();
        // Total and Others are taken out so they are neither sorted nor coloured with the rest.
        SummaryElement total = removeElement(list, "Total");
        SummaryElement others = removeElement(list, "Others");

        for (SummaryElement se : list) {
            // Sets the compare type from the direction's ordinal, so both enums must list their
            // values in the same order.
            se.setCompareType(SummaryElement.CompareType.values()[direction.ordinal()]);
        }

        Collections.sort(list, Collections.reverseOrder());

        // Others is added after sorting, so it always comes last.
        if (others != null) {
            list.add(others);
        }

        // Total is charted only when no other element, not even Others, is left.
        if (list.isEmpty() && total != null) {
            srcList.add(total);
        } else {
            srcList.addAll(list);
        }

        DRDataSource dataSource = new DRDataSource(new String[] { "key", "value" });
        for (SummaryElement se : srcList) {
            Long value = direction == DataSelection.POSITIVE ? se.getSumPositive() : se.getSumNegative();
            dataSource.add(new Object[] { se.getKey(), value });
        }

        // Puts Total back so the shared summary list ends with Others and then Total.
        if (total != null) {
            list.add(total);
        }
        return dataSource;
    }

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
            // Others gets the same grey used for "#OT#". Total gets no colour.
            map.put(others.getKey(), new Color(0xA0A0A0));
            list.add(others);
        }

        if (total != null) {
            list.add(total);
        }

        return map;
    }

    private SummaryElement removeElement(List<SummaryElement> list, String name) {
        // Scans from the end and removes only the last element with this name; returns null when
        // there is none.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getName().equals(name)) {
                return list.remove(i);
            }
        }
        return null;
    }

    /**
     * The ordinals index the grouping list and SummaryElement.CompareType, so the order of these
     * values matters.
     */
    public enum DataSelection {
        POSITIVE, NEGATIVE, POSITIVE_NEGATIVE
    }

}
