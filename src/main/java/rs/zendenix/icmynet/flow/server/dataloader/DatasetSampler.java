package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Processes datasets so that they do not have too many samples on X axis 
 */
public class DatasetSampler {
    /** Logger */
    private static Logger logger = LogManager.getLogger(DatasetSampler.class);
    /** Strategy for sampling data */
    private DatasetSamplerStrategy strategy;
    
    /**
     * Creates sampler that uses {@link rs.zendenix.icmynet.flow.server.dataloader.AvgDatasetSamplerStrategy}
     */
    public DatasetSampler() {
        this(new AvgDatasetSamplerStrategy());
    }
    
    /**
     * Creates sampler using specified strategy
     * @param strategy strategy for sampling data
     */
    public DatasetSampler(DatasetSamplerStrategy strategy) {
        this.strategy = strategy;
    }
    
    /**
     * Executes sampling for the given dataset
     * @param dataset dataset to sample 
     * @param targetSampleCount number of samples we expect in the end per serie
     * @return sampled dataset, or the given dataset if no sampling is needed
     */
    public XYDataset simpleProcess(XYDataset dataset, int targetSampleCount) {
        // Zero or negative targets would make the bucket width infinite or negative, so such
        // datasets are passed through.
        if (targetSampleCount <= 0)
            return dataset;
        XYDataset newDataset;
        
        DoubleRange range = dataset.getDatasetRange();
        // Bounds are taken straight from the dataset range; samples are assumed to lie within it.
        Double minX = null;
        if (minX == null || minX > range.getLowerBound())
            minX = range.getLowerBound();
        Double maxX = null;
        if (maxX == null || maxX < range.getUpperBound())
            maxX = range.getUpperBound();
        Integer maxSamples = null;
        
        // Finds the largest value count over all series; the dataset is resampled only if some
        // series exceeds the target.
        for (XYSeries series : dataset.getAllSeries()) {
            if (maxSamples != null && maxSamples >= series.getValueCount())
                continue;
            maxSamples = series.getValueCount();
        }
        // No series at all, so there is nothing to sample.
        if (maxSamples == null)
            return dataset;
        
        // Bucket width in X units (milliseconds). For example a range of 0..60000 with target 60
        // gives 1000 per bucket.
        double deltaMain = (maxX - minX) / targetSampleCount;
        logger.debug("Original data set starts at " + new Date(minX.longValue()) + ", ends at " + new Date(maxX.longValue()));
        logger.debug("\tProcessed data set will have intervals of " + deltaMain + " miliseconds for main chart");
                
        double deltaToUse = deltaMain;
        int targetToUse = targetSampleCount;
        
        if (maxSamples <= targetToUse)
            return dataset;
        
        newDataset = new XYDataset(dataset.getKey());
        
        for (XYSeries series : dataset.getAllSeries()) {
            RenderProperties seriesProperties = dataset.getProperties(series.getKey());
            // One bucket per target sample; the strategy decides how values landing in the same
            // bucket are combined.
            double[] buckets = new double[targetToUse];
            for (XYDatapoint datapoint : series.getValues()) {
                XYSample dp = (XYSample) datapoint;
                // With width 1000 and minX 0, x = 2500 goes to bucket 2, whose end (next) is 3000.
                // A point at exactly maxX gives index equal to the target count.
                int idx = (int) Math.floor((dp.getX() - minX) / deltaToUse);
                double next = minX + deltaToUse * (idx + 1);
                strategy.processDatapoint(buckets, dp, idx, next);
            }
            XYSeries newSeries = new XYSeries(series.getKey());
            for (int i = 0; i < buckets.length; i++) {
                // Every bucket yields a point, including empty ones, so each new series has
                // exactly the target count of samples.
                newSeries.addValue(strategy.createDatapoint(minX + deltaToUse * i, deltaToUse, buckets[i]));
            }
            newDataset.addSeriesWithProperties(newSeries, seriesProperties);
        }

        return newDataset;
    }
}
