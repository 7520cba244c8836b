/*
 * GWT event that carries a list of FileInfo to each Handler through onFileSelected. The list is
 * allocated lazily on the first addSelection, or replaced wholesale by setSelection. Files can
 * also be passed to the varargs constructor, which adds them one by one.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;

/**
 * Fired when raw data files are selected.
 */
public class RawDataFileSelectedEvent extends GwtEvent<RawDataFileSelectedEvent.Handler> {

	public static interface Handler extends EventHandler {
		
		void onFileSelected(RawDataFileSelectedEvent e);
	}
	
	public static final GwtEvent.Type<RawDataFileSelectedEvent.Handler> TYPE = new GwtEvent.Type<RawDataFileSelectedEvent.Handler>();	
	
	private List<FileInfo> selected;
	
	public RawDataFileSelectedEvent() {

	}
	
	/**
	 * With no arguments the loop adds nothing, so the list stays unallocated, just as with the
	 * no-argument constructor.
	 */
	public RawDataFileSelectedEvent(FileInfo... selection) {
		
		for (FileInfo file : selection) {
			addSelection(file);
		}
	}
	
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onFileSelected(this);
		
	}
	
	/**
	 * Returns the selected files, or null if no selection was set or added.
	 */
	public List<FileInfo> getSelection() {
		
		return selected;
	}
	
	public void addSelection(FileInfo file) {
		
		// Allocating on first use keeps an empty event distinguishable as a null selection.
		if (selected == null) {
			selected = new ArrayList<FileInfo>();
		}
		
		selected.add(file);
	}
	
	public void setSelection(List<FileInfo> selection) {
		
		// Stores the caller's list reference itself, so a later addSelection appends to that same
		// list.
		this.selected = selection;
	}
}
