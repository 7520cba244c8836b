/*
 * Rule for folding samples into fixed-width buckets and turning each bucket value back into a
 * sample.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import rs.zendenix.icmynet.view.chart.data.xy.XYSample;

public interface DatasetSamplerStrategy {
    public void processDatapoint(double[] buckets, XYSample dp, int idx, double next);
    public XYSample createDatapoint(Double minX, double deltaToUse, double toU);
}
