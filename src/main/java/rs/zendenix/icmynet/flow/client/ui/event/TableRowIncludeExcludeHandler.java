/*
 * Callback for a row's include/exclude toggle, where true means include and false means exclude.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public interface TableRowIncludeExcludeHandler
{
   void onChange(boolean include);
}
