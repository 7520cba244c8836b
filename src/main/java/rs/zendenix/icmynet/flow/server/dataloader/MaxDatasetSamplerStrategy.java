/*
 * Keeps the value of largest magnitude in each bucket, with its sign, and puts a sample that
 * crosses a bucket's end into whichever bucket holds more of its span.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import rs.zendenix.icmynet.view.chart.data.xy.XYSample;

public class MaxDatasetSamplerStrategy implements DatasetSamplerStrategy {

    @Override
    public void processDatapoint(double[] buckets, XYSample dp, int idx, double next) {
        if (dp.getSampleEnd()<= next) {
            select(buckets, idx, dp.getY());
        } else {
            // With a bucket end of 100 and a sample over 90–105, 10 lies on the left and 5 on the
            // right, so bucket idx keeps it; ties also stay left.
            double inLeft = next-dp.getX();
            double inRight = dp.getSampleEnd()-next;
            if (inLeft >= inRight)
                select(buckets, idx, dp.getY());
            else
                select(buckets, idx+1, dp.getY());
        }
    }
    private void select(double[] buckets, int idx, double value) {
        // Keeps the value with the larger magnitude, together with its own sign.
        if (Math.abs(value) > Math.abs(buckets[idx]))
            buckets[idx] = value;
    }

    @Override
    public XYSample createDatapoint(Double minX, double deltaToUse, double toU) {
        return new XYSample(minX, deltaToUse, toU);
    }
    
}
