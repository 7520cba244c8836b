package rs.zendenix.icmynet.model.netflow;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host platform's overview figures of an object's byte traffic in a period: per
 * direction (out and in) and for both together, the highest, lowest and average throughput (bits
 * per second, the highest and lowest over the samples) and the volume (bytes).
 */
public class IndicatorsData implements Serializable {

	private static final long serialVersionUID = 1L;

	private double maxOut, minOut, avgOut, maxIn, minIn, avgIn, maxTotal, minTotal, avgTotal;
	private long sumOut, sumIn, sumTotal;

	public static IndicatorsData empty() {
		return new IndicatorsData();
	}

	/**
	 * From the samples' byte volumes out and in and their lengths in minutes; the averages are over
	 * the seconds of the period.
	 */
	public static IndicatorsData from(List<Long> out, List<Long> in, List<Integer> minutes, double seconds) {
		IndicatorsData data = new IndicatorsData();
		data.maxOut = data.maxIn = data.maxTotal = -Double.MAX_VALUE;
		data.minOut = data.minIn = data.minTotal = Double.MAX_VALUE;
		for (int i = 0; i < out.size(); i++) {
			double perSecond = 8.0 / (minutes.get(i) * 60);
			double total = (out.get(i) + in.get(i)) * perSecond;
			data.maxOut = Math.max(data.maxOut, out.get(i) * perSecond);
			data.minOut = Math.min(data.minOut, out.get(i) * perSecond);
			data.maxIn = Math.max(data.maxIn, in.get(i) * perSecond);
			data.minIn = Math.min(data.minIn, in.get(i) * perSecond);
			data.maxTotal = Math.max(data.maxTotal, total);
			data.minTotal = Math.min(data.minTotal, total);
			data.sumOut += out.get(i);
			data.sumIn += in.get(i);
		}
		data.sumTotal = data.sumOut + data.sumIn;
		data.avgOut = data.sumOut * 8 / seconds;
		data.avgIn = data.sumIn * 8 / seconds;
		data.avgTotal = data.sumTotal * 8 / seconds;
		return data;
	}

	public double getMaxOut() {
		return maxOut;
	}

	public double getMinOut() {
		return minOut;
	}

	public double getAvgOut() {
		return avgOut;
	}

	public long getSumOut() {
		return sumOut;
	}

	public double getMaxIn() {
		return maxIn;
	}

	public double getMinIn() {
		return minIn;
	}

	public double getAvgIn() {
		return avgIn;
	}

	public long getSumIn() {
		return sumIn;
	}

	public double getMaxTotal() {
		return maxTotal;
	}

	public double getMinTotal() {
		return minTotal;
	}

	public double getAvgTotal() {
		return avgTotal;
	}

	public long getSumTotal() {
		return sumTotal;
	}
}
