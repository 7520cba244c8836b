/*
 * Callback that reports a change of chart rendering between the sampled and line-area types.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public interface RenderTypeChangeHandler {

	public enum RenderType {
		SAMPLED,
		LINE_AREA
	}
	
	void onChange(RenderType type);

}
