package rs.zendenix.icmynet.flow.server.dataloader;

import rs.zendenix.icmynet.view.chart.data.xy.XYSample;

public class AvgDatasetSamplerStrategy implements DatasetSamplerStrategy
{

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.flow.server.dataloader.DatasetSamplerStrategy#processDatapoint(double[], rs.zendenix.icmynet.view.chart.data.xy.XYSample, int, double)
	 */
	@Override
	public void processDatapoint(double[] buckets, XYSample dp, int idx, double next)
	{
		// A sample is split when it crosses the boundary of the next bucket. It is assumed to span
		// at most two buckets, and idx + 1 must be in range.
		if(dp.getSampleEnd()<=next)
		{
			// whole point is in one bucket
			addValue(buckets, idx, dp.getY()*dp.getDelta());
		}
		else
		{
			// we need to split sample into two parts
			addValue(buckets, idx, dp.getY()*dp.getDelta()*((next-dp.getX())/(dp.getSampleEnd()-dp.getX())));
			addValue(buckets, idx + 1, dp.getY()*dp.getDelta()*((dp.getSampleEnd()-next)/(dp.getSampleEnd()-dp.getX())));
		}
	}
	
	private void addValue(double[] buckets, int idx, double value)
	{
		buckets[idx]+=value;
	}


	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.flow.server.dataloader.DatasetSamplerStrategy#createDatapoint(java.lang.Double, double, double)
	 */
	@Override
	public XYSample createDatapoint(Double offset, double deltaToUse, double value)
	{
		// Turns the bucket total back into a rate over deltaToUse; a zero delta gives an infinite
		// value or NaN.
		return new XYSample(offset.doubleValue(), deltaToUse, value/deltaToUse);
	}

}
