package rs.zendenix.icmynet.flow.client.ui.event;

import rs.zendenix.icmynet.flow.client.ui.dataloader.SmartDataLoad;

/**
 * Used in SmartDataLoad provides the ability to fire method on observer when load has failed
 * or load has complete.
 */
public interface DataLoadObserver {

	/**
	 * Each callback receives the loader that raised it, so one observer can watch several loaders.
	 */
	void onDataLoad(SmartDataLoad sender);
	
	void onLoadFailure(SmartDataLoad sender);
	
	void onLoadComplete(SmartDataLoad sender);
}
