/*
 * Builds the raw-data screen as a two-tab panel: tab 0 holds the files tab and tab 1 the flows
 * tab. The constructor binds the UI, requests the table's column configuration and registers
 * handlers on the framework's event bus. Tree clicks and reload events refill the files tab; tree
 * clicks also switch to tab 0. A file-selection event loads the chosen files into the flows tab
 * and switches to tab 1. When the window closes while the flows tab holds a key, the page is
 * blocked and a cleanup request is sent.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.RawMenu;
import rs.zendenix.icmynet.flow.client.ui.event.RawDataFileSelectedEvent;
import rs.zendenix.icmynet.flow.client.ui.event.RawDataReloadEvent;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTableConfigurationCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTableConfigurationResponse;
import rs.zendenix.icmynet.flow.client.ui.rawdata.data.RawTableColumn;
import rs.zendenix.icmynet.flow.client.ui.rawdata.tabs.RawViewFilesTab;
import rs.zendenix.icmynet.flow.client.ui.rawdata.tabs.RawViewFlowsTab;
import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.event.TreeNodeClickEvent;
import rs.zendenix.icmynet.view.commons.tree.event.TreeNodeClickHandler;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class RawView extends Composite implements RequiresActivate, RequiresResize, ProvidesResize {

	/**
	 * Created once through deferred binding and shared by every instance of the view.
	 */
	private static RawViewUiBinder uiBinder = GWT.create(RawViewUiBinder.class);

	@UiField(provided=true)
	AdvancedTabPanel rawPanel;
	@UiField
	RawViewFilesTab filesTab;
	@UiField
	RawViewFlowsTab flowsTab;

	private int counter = 0;
	
	// Configuration of a table has come from server
	private ArrayList<RawTableColumn> configuration;

	public RawView() {
		// The panel is built before binding because the field is marked provided, so the binder
		// uses this instance instead of creating its own; a duration of 0 turns off the tab-switch
		// animation.
		rawPanel =new AdvancedTabPanel(40, Style.Unit.PX,false,false);
		rawPanel.setAnimationDuration(0);
		initWidget(uiBinder.createAndBindUi(this));

		// The reply comes asynchronously, using the session registered under netflow; only when it
		// arrives are the columns stored and passed to the flows tab.
		Framework.execute(new RawDataTableConfigurationCommand(Framework.getSession("netflow")),new ServiceResponse<RawDataTableConfigurationResponse>() {
			@Override
			public void onResponse(RawDataTableConfigurationResponse result) {
		    	configuration = result.getColumns();
		    	flowsTab.setConfiguration(configuration);
			}
		});
		
		Framework.addEventHandler(RawDataFileSelectedEvent.TYPE, new RawDataFileSelectedEvent.Handler() {

			@Override
			public void onFileSelected(RawDataFileSelectedEvent event) {
				// The post-increment passes the current value and then raises it, so each
				// selection gets a new, rising number: the first gets 0, the next 1.
				flowsTab.loadFiles(event.getSelection(),counter++);
				rawPanel.selectAdvancedTab(1);
				
			}	
		});

		Framework.addEventHandler(RawDataReloadEvent.TYPE, new RawDataReloadEvent.Handler() {

			@Override
			public void onReload(RawDataReloadEvent event) {
				// RawMenu's files are copied into a fresh list, so the files tab receives its own
				// list rather than the menu's collection.
				List<FileInfo> files = new ArrayList<FileInfo>();
				for (FileInfo info: RawMenu.getFiles()) {
					files.add(info);
				}
				filesTab.setFiles(files);
				filesTab.refresh();
			}
		});

		Framework.addEventHandler(	TreeNodeClickEvent.TYPE, new TreeNodeClickHandler() {

			@Override
			public void onClick(TreeNodeClickEvent event) {
				TreeNodeInfo selectedNode = event.getNode();
				// An inner node collects every file beneath it, a leaf holding a
				// CommonDisplayTitle empties the list, and any other leaf yields itself unless its
				// size is null.
				if (!selectedNode.isLeaf()) {
					filesTab.setFiles(getFiles(selectedNode));
				} else if (selectedNode.getUserObject() instanceof CommonDisplayTitle) {
					filesTab.setFiles(new ArrayList<FileInfo>());
				} else {
					filesTab.setFiles(getFiles(selectedNode));
				}
				filesTab.refresh();
				rawPanel.selectAdvancedTab(0);
			}
		});

		Window.addWindowClosingHandler(new Window.ClosingHandler() {

			@Override
			public void onWindowClosing(Window.ClosingEvent event) {
				// Cleanup runs only when the flows tab holds a non-null key; otherwise closing
				// does nothing here.
				if (flowsTab.getKey() != null) {
					// block the gui while cleaning up
					GlassPanelManager.get(RootPanel.get()).block();
					// make a call to remove all opened files by this user
					callCleanUpService(GWT.getModuleBaseURL() + "cleanup?module="+"netflow");
				}
			}
		});
	}

	/**
	 * Walks the tree depth-first and collects leaf FileInfo objects in child order, skipping any
	 * leaf whose size is null; a node with no qualifying leaves gives an empty list.
	 */
	private List<FileInfo> getFiles(TreeNodeInfo node) {
		List<FileInfo> files = new ArrayList<>();
		if (node.isLeaf()) {
			FileInfo file = node.<FileInfo> getUserObject();
			if (file.getSize() != null) {
				files.add(file);
			}
		} else {
			for (TreeNodeInfo child : node.getChildren()) {
				files.addAll(getFiles(child));
			}
		}
		return files;
	}

	/**
	 * Delegates to the panel's plain selectTab, while the event handlers use selectAdvancedTab.
	 */
	public void selectTab(int index) {
		rawPanel.selectTab(index);
	}

	interface RawViewUiBinder extends UiBinder<Widget, RawView> {
	}

	/**
	 * Activation is forwarded to both tabs, files tab first.
	 */
	@Override
	public void activate() {
		filesTab.activate();
		flowsTab.activate();
	}
	/**
	 * Calls the cleanup service through native JavaScript, as a beacon: browsers refuse a
	 * synchronous request while the window closes.
	 * 
	 */
	private native void callCleanUpService(String url) /*-{
	    $wnd.navigator.sendBeacon(url);
	}-*/;

	/**
	 * Only the flows tab is told to resize; the files tab is not.
	 */
	@Override
	public void onResize() {
		flowsTab.onResize();
	}
}
