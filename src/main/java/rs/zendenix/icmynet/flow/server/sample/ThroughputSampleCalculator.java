/*
 * Turns a flow volume counted over a number of minutes into an XY chart sample. The point starts
 * at the given time and spans the duration in milliseconds. Its value is the signed per-second
 * rate, counted in bits when the content is bytes.
 */
package rs.zendenix.icmynet.flow.server.sample;

import java.util.Date;

import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;

public class ThroughputSampleCalculator {
  private static final double ONE_MINUTE_IN_SECONDS = 60.0;
  private static final double ONE_MINUTE_IN_MILIS = 60 * 1000.0;

  public XYSample calculate(Date startTime,
      long volume,
      int duration,
      DataSeriesKind kind,
      Content content) {
    double deltaInMilis = duration * ONE_MINUTE_IN_MILIS;

    int factor = getFactor(content);
    // Example: 600 bytes over 1 minute with a sign of 1 gives 8 * 600 / 60 = 80 per second, on a
    // span of 60000 ms.
    double throughput = calculateThroughput(factor * kind.getSign() * volume, duration);
    return new XYSample(startTime, deltaInMilis, throughput);
  }

  private double calculateThroughput(long volume, int duration) {
    double durationInSeconds = duration * ONE_MINUTE_IN_SECONDS;
    // The division is floating point, so a duration of zero gives infinity or NaN rather than
    // throwing.
    return volume / durationInSeconds;
  }

  private int getFactor(Content content) {
    if (content == Content.BYTES) {
      return 8;
    }
    return 1;
  }
}
