package rs.zendenix.icmynet.view.commons.table.rows;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Element;

import rs.zendenix.icmynet.view.commons.table.cells.Cell;

/**
 * Stand-in for the host platform's drawn table row: its object, cells and element.
 */
public class Row<T> {

	private final T data;
	private final List<Cell> cells = new ArrayList<Cell>();
	private Element element;

	public Row(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public List<Cell> getCells() {
		return cells;
	}

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}
}
