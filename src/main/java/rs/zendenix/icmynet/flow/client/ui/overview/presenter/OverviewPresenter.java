/*
 * Abstract base for overview presenters. It remembers which tree item and timeframe were last
 * loaded, so that repeated loadData calls skip work unless forced. buildRequest maps the item's
 * node type to a matching request, calls a per-type hook, and sets start and end dates floored to
 * the aggregation interval, plus a compare offset when compare is on. Subclasses supply the actual
 * fetch through the abstract loadData.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.presenter;

import java.util.Date;

import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;
import rs.zendenix.icmynet.model.netflow.configuration.AggregationIntervalConfigurationProvider;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.shared.DateUtils;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;

public abstract class OverviewPresenter {

	/**
	 * Despite its name, this holds the aggregation interval in milliseconds: the configured value
	 * times 60,000, so an interval of 5 gives 300,000. It is read once, when the class loads.
	 */
	private static final int MINUTE_IN_MILLIS = AggregationIntervalConfigurationProvider.getInstance().getAggregationInterval() * 60 * 1000;

	private static final boolean DATA_LOADED = true;

	private static final boolean NOT_LOADED = false;

	/**
	 * displayItem and timeframe describe the last load and stay null until the first one. The
	 * compare flag is not checked by isLoaded, so changing it needs a forced reload to take
	 * effect.
	 */
	protected CommonDisplayItem displayItem;
	protected Timeframe timeframe;
	protected boolean compare = false;
	
	/**
	 * Loads charts data if it is not loaded yet or a reload is forced.
	 * 
	 * @param forceReload
	 *            If {@code false}, loads charts data only if it is necessary.
	 * 
	 * @return {@code true} if charts data loaded, {@code false} if it is already
	 *         loaded.
	 */
	public boolean loadData(CommonDisplayItem cdi, boolean forceReload) {
		// This local timeframe comes from the global view parameters and shadows the field of the
		// same name.
		final Timeframe timeframe = ViewParameters.getInstance().getTimeframe();

		if (forceReload || !isLoaded(cdi, timeframe)){ 
			// The fields are updated before the abstract load runs, so the subclass already sees
			// the new item and timeframe.
			this.timeframe = timeframe;
			this.displayItem = cdi;
			loadData(cdi);
			return DATA_LOADED;
		}
		return NOT_LOADED;
	}
	
	protected abstract void loadData(CommonDisplayItem cdi);

	// For a fixed end time the loaded timeframe must match exactly. If the end is the current time,
	// the loaded start may lag at most one aggregation interval and the loaded end must reach
	// the last aggregate time.
	boolean isLoaded(final CommonDisplayItem cdi, final Timeframe timeframe) {
		// On a fresh presenter, displayItem is null, and under the equals contract this returns
		// false before this.timeframe, which is still null, is dereferenced. cdi itself must be
		// non-null.
		if (!cdi.equals(displayItem)) {
			return false;
		} else {
			final Date startLoaded = this.timeframe.getStart();
			final Date endLoaded = this.timeframe.getEnd();
			
			if (startLoaded != null && endLoaded != null) {
				final long startToBeLoaded = timeframe.getStart().getTime();
				final long endToBeLoaded = timeframe.getEnd().getTime();

				if (!timeframe.getTimewindow().isEndCurrentTime()) {
					if (startLoaded.getTime() != startToBeLoaded
							|| endLoaded.getTime() != endToBeLoaded) {
						return false;
					}
				} else {
					// With a current-time end, a requested start earlier than the loaded start
					// means older data is missing.
					if(startToBeLoaded < startLoaded.getTime()){
						return false;
					}
					// The start may drift forward by at most one interval. With a 5-minute
					// interval and a loaded start of 10:00, a request starting at 10:04 is still
					// loaded, but one starting at 10:06 is not.
					if ((startToBeLoaded - startLoaded.getTime()) > MINUTE_IN_MILLIS) {
						return false;
					}
					
					// The requested end is floored to the interval, for example 10:37 to 10:35
					// with a 5-minute interval, so a loaded end of 10:33 counts as stale.
					final Date lastAggregateTime = DateUtils.floorDate(timeframe.getEnd(), MINUTE_IN_MILLIS);
					if (endLoaded.getTime() < lastAggregateTime.getTime()) {
						return false;
					}
				}

				return true;
			} else {
				return false;
			}
		}
	}
	
	/*
	 * Build overview data request.
	 */
	protected OverviewDataRequest buildRequest(CommonDisplayItem cdi, Timeframe timeframe, boolean compare) {
		// The first matching instanceof branch wins. If no branch matches, this stays null, and
		// null is returned with no dates set.
		OverviewDataRequest request = null;
		
        if (cdi instanceof InterfaceNode) {
			InterfaceNode interfaceNode = (InterfaceNode)cdi;

			InterfaceDataRequest interfaceRequest = new InterfaceDataRequest();
			interfaceRequest.setExporterAddress(interfaceNode.getOwner().getDisplayAddress());
			interfaceRequest.setInterfaceIndex(interfaceNode.getSnmpIndex());
			
			request = interfaceRequest;
			
			// Each hook runs after its request is built but before the dates and compare settings
			// are applied.
			performActions(interfaceNode);
		} else if(cdi instanceof ExporterNode) {
			ExporterNode exporterNode = (ExporterNode)cdi;
			
			ExporterDataRequest exporterRequest = new ExporterDataRequest();
			exporterRequest.setExporterAddress(exporterNode.getDisplayAddress());
			
			request = exporterRequest;
			
			performActions(exporterNode);
		} else if(cdi instanceof PatternNode) {
			PatternNode patternNode = (PatternNode)cdi;
	        
			TrafficPatternDataRequest patternRequest = new TrafficPatternDataRequest();
			patternRequest.setPatternId(patternNode.getId());
			
			request = patternRequest;
			
			performActions(patternNode);
		} else if(cdi instanceof SubnetNode) {
			SubnetNode subnetNode = (SubnetNode)cdi;
	        
			SubnetDataRequest subnetRequest = new SubnetDataRequest();
			subnetRequest.setPatternId(subnetNode.getPatternId());
			subnetRequest.setSubnetId(subnetNode.getId());
			
			request = subnetRequest;
			
			performActions(subnetNode);
		} else if(cdi instanceof SubnetSetNode) {
			SubnetSetNode subnetSetNode = (SubnetSetNode)cdi;
	        
			SubnetSetDataRequest subnetSetDataRequest = new SubnetSetDataRequest();
			subnetSetDataRequest.setPatternId(subnetSetNode.getPatternId());
			subnetSetDataRequest.setSubnetSetId(subnetSetNode.getId());
			
			request = subnetSetDataRequest;
			
			performActions(subnetSetNode);
		} else if(cdi instanceof UserNameNode) {
			UserNameNode userNameNode = (UserNameNode)cdi;
	        
			EndUserDataRequest endUserDataRequest = new EndUserDataRequest();
			endUserDataRequest.setEndUserId(userNameNode.getUserId());
			
			request = endUserDataRequest;
			
			performActions(userNameNode);
		}
		
		if (request != null) {
			// Both ends are floored, so the request only covers whole aggregation intervals.
			final Date startDate = truncateMinutes(timeframe.getStart());
			final Date endDate = truncateMinutes(timeframe.getEnd());
			request.setStartDate(startDate);
			request.setEndDate(endDate);
			
			if (compare) {
				// The offset equals the length of the floored window; a 10:00–11:00 request gives
				// 3,600,000 ms.
				request.setCompareOffsetInMillis(endDate.getTime() - startDate.getTime());
			} else {
				request.disableCompare();
			}
		}
		
		return request;
	}
	
	/**
	 * Floors a time point to the aggregation interval.
	 * 
	 * @param date
	 *            Time point.
	 * 
	 * @return Date floored to the aggregation interval
	 */
	public Date truncateMinutes(final Date date) {
		return DateUtils.floorDate(date, MINUTE_IN_MILLIS);
	}
	
	
	/**
	 * Subclasses pass this flag to buildRequest; loadData and isLoaded do not read it.
	 */
	public boolean isCompare() {
		return compare;
	}

	public void setCompare(boolean compare) {
		this.compare = compare;
	}

	/*
	 * Template methods.
	 */
	protected void performActions(InterfaceNode interfaceNode) {

	}
	
	/**
	 * Like the other performActions overloads, this does nothing by default. buildRequest calls it
	 * once with the matched node, so subclasses can override it for per-type work.
	 */
	protected void performActions(ExporterNode exporterNode) {

	}
	
	protected void performActions(PatternNode patternNode) {

	}
	
	protected void performActions(SubnetNode subnetNode) {

	}
	
	protected void performActions(SubnetSetNode subnetSetNode) {

	}
	
	protected void performActions(UserNameNode userNameNode) {

	}

}
