/*
 * Source of chart data: for a given SystemContent it supplies an XYDataset and the matching
 * SystemElement list, and it reports the Timeframe that the data covers.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.dataloader.SystemElement;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;

public interface IDataLoader {
	
	/**
	 * Returns the series for the given content; the timeframe from getTimeframe describes its
	 * range.
	 */
	XYDataset getDataset(SystemContent content);
	
	List<SystemElement> getSystemElementList(SystemContent content);

	Timeframe getTimeframe();
}
