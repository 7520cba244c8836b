/*
 * Callback for a table selection change, given the row's key and name.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public interface TableItemSelectHandler
{
   void onTableItemSelectChange(Comparable<?> key, String name);
}
