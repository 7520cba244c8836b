/*
 * Fills a tree with the raw data files for the selected timeframe by sending a command and
 * converting the returned FileNode hierarchy into TreeNodeInfo nodes. The tree is rebuilt when the
 * widget is constructed, on every TimeSelectionEvent and on refresh(). While walking the hierarchy
 * it collects the FileInfo of file-level nodes into a static list that other code reads through
 * getFiles(). On success it refreshes the tree, selects the root and fires RawDataReloadEvent. On
 * failure it posts a warning message.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.event.RawDataReloadEvent;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTreeCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTreeResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.flow.shared.rawdata.FileNode;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;

public class RawMenu extends Composite {

	private static RawMenuUiBinder uiBinder = GWT.create(RawMenuUiBinder.class);

	interface RawMenuUiBinder extends UiBinder<Widget, RawMenu> {
	}

	@UiField
	CustomTree tree;

	/**
	 * Static, so this one list is shared by every RawMenu instance. It holds the FileInfo of each
	 * childless node at depth 3 from the latest response.
	 */
	private static List<FileInfo> files = new ArrayList<FileInfo>();

	public RawMenu() {
		initWidget(uiBinder.createAndBindUi(this));

		tree.setEventBus(Framework.getEventBus());

		initTree();

		// Each instance registers its own handler, so every time selection sends a new tree
		// request.
		Framework.addEventHandler(TimeSelectionEvent.TYPE, new TimeSelectionEvent.Handler() {
			@Override
			public void onTimeSelection(TimeSelectionEvent event) {
				initTree();
			}
		});

	}

	public static List<FileInfo> getFiles() {
		return files;
	}

	private void initTree() {
		// The request uses the session named "netflow" and whatever timeframe the framework state
		// holds at the moment of the call.
		RawDataTreeCommand cmd = new RawDataTreeCommand(Framework.getSession("netflow"), Framework.getState().getTimeframe());
		Framework.execute(cmd, new ServiceResponse<RawDataTreeResponse>() {
			@Override
			public void onResponse(RawDataTreeResponse result) {
				// The list is cleared before the success check, so after a failed load it is empty
				// rather than stale.
				files.clear();
				if (result.isSuccess()) {
					TreeNodeInfo root = new TreeNodeInfo(FlowMessages.instance.menuPanelRawFiles(), true,
							NetFlowTreeImageBundle.instance.rawFilesRoot());
					insertNodes(root, result.getNodes(), 0);
					tree.refresh(root);
					tree.setSelected(root);
					// This event is fired only after the files list and the tree have been
					// rebuilt, so listeners that call getFiles() see the new contents.
					Framework.fireEvent(new RawDataReloadEvent());
				} else {
					Framework.fireEvent(new MessageEvent(MessageType.WARNING, result.getMessage()));
				}
			}
		});
	}

	/**
	 * Recursive copy in which level 0 holds the root's direct children and level 3 holds files. A
	 * node at level 3 is always a leaf. A node at a shallower level is a leaf only when it has no
	 * children. File icons depend on a ".zip" suffix, and every other level gets the folder icon.
	 */
	private void insertNodes(TreeNodeInfo treeNode, List<FileNode> nodes, int level) {
		for (FileNode node : nodes) {
			boolean isFile = level == 3;
			boolean isLeaf = isFile || node.getChildren() == null || node.getChildren().isEmpty();
			ImageResource icon = isFile ? (node.getName().endsWith(".zip") ? NetFlowTreeImageBundle.instance.legacyRawFilesFile()
					: NetFlowTreeImageBundle.instance.rawFilesFile())
					: NetFlowTreeImageBundle.instance.rawFilesFolder();
			TreeNodeInfo child = new TreeNodeInfo(node.getName(), isLeaf, icon);
			// The user object is set on folders as well as files, using whatever getFileInfo
			// returns.
			child.setUserObject(node.getFileInfo());
			treeNode.addChild(child);
			if (node.getChildren() != null && !node.getChildren().isEmpty()) {
				insertNodes(child, node.getChildren(), level + 1);
			} else {
				// A level-3 node that has children is recursed into instead of being added. Its
				// children, at level 4, get folder icons and are not collected.
				if (level == 3) {
					files.add(node.getFileInfo());
				}
			}
		}
	}

	public void refresh() {
		initTree();
	}
}
