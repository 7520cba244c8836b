/*
 * Load callbacks for completion, per-row data and failure, each receiving the reporting
 * IDataLoader.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public interface SimpleObserver
{
   void onLoadComplete(IDataLoader loader);
   void onDataLoad(IDataLoader loader, Integer rowHandler);
   void onLoadFailure(IDataLoader loader);
}
