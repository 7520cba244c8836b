/*
 * Callback for a table row click, receiving a comparable value for that row.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public interface TableRowClickHandler
{
   void onClick(Comparable<?> text);
}
