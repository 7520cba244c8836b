/*
 * Loads system datasets and element lists for a time range through a framework command, keeps the
 * last response, and notifies registered observers. load records the range at once. The
 * asynchronous response then replaces both maps and calls each observer in turn. isLoaded compares
 * a requested timeframe against the recorded range.
 */
package rs.zendenix.icmynet.flow.client.ui.dataloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.ui.commands.SystemCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.SystemResponse;
import rs.zendenix.icmynet.flow.client.ui.event.IDataLoader;
import rs.zendenix.icmynet.flow.client.ui.event.SimpleObserver;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.timeframe.TimeframeFactory;

public class SystemDataLoader implements IDataLoader {

	private Date start;
	private Date end;
	
	// The current loaded dataset
	private Map<SystemContent, XYDataset> datasets;
	/**
	 * Element lists per content from the last response; both maps start empty, so lookups before
	 * the first response return null instead of failing.
	 */
	private Map<SystemContent, List<SystemElement>> systemElementMap;
	
	private List<SimpleObserver> observers = new ArrayList<SimpleObserver>();
	
	public SystemDataLoader() {
		datasets = new HashMap<SystemContent, XYDataset>();
		systemElementMap = new HashMap<SystemContent, List<SystemElement>>();
	}
	
	/**
	 * start and end are stored before the request completes, so getTimeframe and isLoaded report
	 * the requested range even while the response is pending or after it failed.
	 */
	public void load(Date start, Date end, int sampleCount) {
		
		this.start = start;
		this.end = end;
		
		SystemCommand cmd = new SystemCommand(Framework.getSession("netflow"), start, end, sampleCount);
		
		Framework.execute(cmd, new ServiceResponse<SystemResponse>() {

			@Override
			public void onResponse(SystemResponse result) {
				SystemDataLoader.this.datasets = result.getDatasets();
				SystemDataLoader.this.systemElementMap = result.getSystemElementMap();
				
				// An exception from one observer's onDataLoad is reported as a message event and
				// turned into onLoadFailure for that observer only; the loop goes on with the
				// rest.
				for (SimpleObserver observer : SystemDataLoader.this.observers) {
					try {
						observer.onDataLoad(SystemDataLoader.this, 0);
					} catch (Exception e) {
						Framework.fireEvent(new MessageEvent(e));
						observer.onLoadFailure(SystemDataLoader.this);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable caught) {
				super.onFailure(caught);
				
				for (SimpleObserver observer : observers) {
					observer.onLoadFailure(SystemDataLoader.this);
				}
			}
		});
	}

	public void addObserver(SimpleObserver observer) {
		this.observers.add(observer);
	}

	@Override
	public XYDataset getDataset(SystemContent content) {
		return datasets.get(content);
	}

	@Override
	public List<SystemElement> getSystemElementList(SystemContent content) {
		return systemElementMap.get(content);
	}
	
	@Override
	public Timeframe getTimeframe() {
		return TimeframeFactory.from(start, end);
	}
	
	/**
	 * A CUSTOM timeframe must match the loaded range to the millisecond. Other timeframes are
	 * accepted when their start is not before the loaded start and at most 300000 ms (five
	 * minutes) after it, and their end is at most five minutes past the loaded end. A loaded range
	 * of 10:00 to 11:00 accepts 10:03 to 11:04, but not 09:59 to 11:00.
	 */
	public boolean isLoaded(Timeframe timeframe) {
		if (start == null || end == null) {
			return false;
		}
		
		// Strict timewindow
		if (timeframe.getTimewindow() == Timewindow.CUSTOM) {
			if (timeframe.getStart().getTime() != start.getTime() || timeframe.getEnd().getTime() != end.getTime()) {
				return false;
			}
		} else {
			if (timeframe.getStart().getTime() < start.getTime() || timeframe.getStart().getTime() - start.getTime() > 300000 || timeframe.getEnd().getTime() - end.getTime() > 300000) {
				return false;
			}
		}
		
		return true;
	}
}
