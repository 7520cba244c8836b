package rs.zendenix.icmynet.view.commons.table.event;

/**
 * Stand-in for the host platform's click on a table row: the row's object.
 */
public class TableEvent<T> {

	private final T object;

	public TableEvent(T object) {
		this.object = object;
	}

	public T getObject() {
		return object;
	}
}
