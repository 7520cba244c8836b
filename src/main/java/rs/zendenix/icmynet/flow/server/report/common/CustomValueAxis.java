/*
 * Number axis that, whenever its format override is a FlowChartCustomizer.ValueFormatter, hands
 * that formatter the current axis range before returning it.
 */
package rs.zendenix.icmynet.flow.server.report.common;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberAxis;

public class CustomValueAxis extends NumberAxis {

	private static final long serialVersionUID = 1L;
	
	@Override
	public NumberFormat getNumberFormatOverride() {
		NumberFormat format = super.getNumberFormatOverride();
		if (format instanceof FlowChartCustomizer.ValueFormatter) {
			FlowChartCustomizer.ValueFormatter vf = (FlowChartCustomizer.ValueFormatter) format;
			vf.prepare(getRange());
		}
		return format;
	}
	
}
