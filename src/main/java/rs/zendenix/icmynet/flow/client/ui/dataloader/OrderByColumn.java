package rs.zendenix.icmynet.flow.client.ui.dataloader;

@Deprecated
/**
 * Informacije o nacinu sortiranja u pojedinacnoj koloni podataka.
 */
public enum OrderByColumn {

	/**
	 * Each constant carries a fixed number, so reordering the constants does not change what
	 * getValue returns.
	 */
	AVG_FIRST(1),
	MAX_FIRST(2),
	
	AVG_SECOND(3),
	MAX_SECOND(4);
	
	private int value;
	
	private OrderByColumn(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
}
