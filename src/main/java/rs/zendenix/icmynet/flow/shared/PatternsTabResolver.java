/*
 * Holds one shared tab string through a lazily created single instance. setTab stores the value,
 * getTab returns it, and it starts as an empty string.
 */
package rs.zendenix.icmynet.flow.shared;

public class PatternsTabResolver {

	private static PatternsTabResolver instance;
	private String tab = "";
	
	private PatternsTabResolver() {}
	
	public static PatternsTabResolver getInstance() {
		if(instance == null) {
			instance = new PatternsTabResolver();
		}
		return instance;
	}
	
	public void setTab(String tab) {
		this.tab = tab;
	}
	
	public String getTab() {
		return tab;
	}
}
