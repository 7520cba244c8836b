/*
 * Hosts the main views (raw data, system overview, the React composite view and the exporter tag
 * view) in one LayoutPanel and shows one at a time. All views are built with the widget, so each
 * selection hides the others by setting visibility and z-index on their parent elements. When
 * ViewParameters reports a changed view info or user object, selectView picks a view from the
 * selected item's type. It then writes the matching ViewInfo, TabInfo and item back into the
 * ViewParameters singleton. The raw data view is kept only when the server reports a postgres raw
 * data store.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardModuleSwitchForwardEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchForwardEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeHandler;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersType;
import rs.zendenix.icmynet.flow.client.ui.rawdata.RawView;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllPatternsNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.FavoritesNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SystemNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.view.ExporterTagView;
import rs.zendenix.icmynet.flow.client.ui.view.ReactCompositeView;
import rs.zendenix.icmynet.flow.client.ui.view.SystemOverview;
import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.command.GetRawdataTypeCommand;
import rs.zendenix.icmynet.view.framework.client.command.GetRawdataTypeResponse;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class Content extends Composite implements RequiresResize, ProvidesResize {

	interface ContentUiBinder extends UiBinder<Widget, Content> {
	}

	private static ContentUiBinder uiBinder = GWT.create(ContentUiBinder.class);

	@UiField
	RawView rawView;

	@UiField
	LayoutPanel container;

	@UiField
	SystemOverview systemOverview;

	@UiField
	ReactCompositeView reactCompositeView;

	@UiField
	ExporterTagView exporterTagView;

	public Content() {

		// The handler reacts only to VIEWINFO and USEROBJECT changes and reads the selected item
		// from the ViewParameters singleton, not from the event.
		Framework.addEventHandler(ViewParametersChangeEvent.TYPE,
				new ViewParametersChangeHandler() {

					@Override
					public void onChange(ViewParametersChangeEvent event) {
						if (event.getType() == ViewParametersType.VIEWINFO
								|| event.getType() == ViewParametersType.USEROBJECT) {
							selectView(ViewParameters.getInstance()
									.getUserObject());
						}
					}

				});

		// createAndBindUi sets the @UiField views that every later step and selectView depend on.
		initWidget(uiBinder.createAndBindUi(this));

		Framework
				.addEventHandler(
						DashboardModuleSwitchForwardEvent.TYPE,
						new DashboardModuleSwitchForwardEvent.Handler() {

							@Override
							public void onSwitch(
									DashboardModuleSwitchForwardEvent event) {
								DashboardScopeType dashboardScope = event
										.getScopeType();
								switch (dashboardScope) {
								default:
									break;
								}
							}
						});

		Framework
				.addEventHandler(
						DashboardV2ModuleSwitchForwardEvent.TYPE,
						new DashboardV2ModuleSwitchForwardEvent.Handler() {

							@Override
							public void onSwitch(
									DashboardV2ModuleSwitchForwardEvent event) {
								switch (event.getScopeType()) {
								default:
									break;
								}
							}
						});

		// The raw data store type is fetched asynchronously through the netflow session. Any value
		// other than 'postgres' removes the raw view from the container; 'postgres' keeps it but
		// hidden until a null selection shows it.
		GetRawdataTypeCommand cmd = new GetRawdataTypeCommand(
				Framework.getSession("netflow"));
		Framework.execute((Command) cmd, new ServiceResponse<GetRawdataTypeResponse>() {
			@Override
			public void onResponse(GetRawdataTypeResponse result) {
				String value = result.getResult();

				if (!value.equals("postgres")) {
					container.remove(rawView);
				} else {
					setVisibilityOnTab(rawView.getElement(), false);
				}

			}
		});

		// The other three views are hidden at once, while the raw view's state waits for the
		// response above.
		setVisibilityOnTab(systemOverview.getElement(), false);
		setVisibilityOnTab(reactCompositeView.getElement(), false);
		setVisibilityOnTab(exporterTagView.getElement(), false);
	}

	/**
	 * User selected an item and the important thing to do is redirect to the
	 * proper view. Before moving forward update view information in common
	 * place like the ViewParameters singleton.
	 * 
	 * @param cdi
	 *            - common display item used to lookup for information when
	 *            moving forward
	 */
	public void selectView(CommonDisplayItem cdi) {
		// A null item means nothing is selected, which shows the raw view with RAW_DATA view info.
		if (cdi == null) {
			setVisibilityOnTab(systemOverview.getElement(), false);
			setVisibilityOnTab(reactCompositeView.getElement(), false);
			setVisibilityOnTab(rawView.getElement(), true);
			setVisibilityOnTab(exporterTagView.getElement(), false);
			showRawView(cdi);
		} else if ((cdi instanceof CommonDisplayTitle)) {
			 if (cdi instanceof AllExportersNode) {
			 setVisibilityOnTab(systemOverview.getElement(), false);
			 setVisibilityOnTab(reactCompositeView.getElement(), true);
			 setVisibilityOnTab(rawView.getElement(), false);
			 setVisibilityOnTab(exporterTagView.getElement(), false);
			 showExporterOverview(cdi);
			
			 } else if ((cdi instanceof AllUsersNode)) {
			 setVisibilityOnTab(systemOverview.getElement(), false);
			 setVisibilityOnTab(reactCompositeView.getElement(), true);
			 setVisibilityOnTab(rawView.getElement(), false);
			 setVisibilityOnTab(exporterTagView.getElement(), false);
			 showUserOverview(cdi);
			 } else if (cdi instanceof AllPatternsNode) {
			 setVisibilityOnTab(systemOverview.getElement(), false);
			 setVisibilityOnTab(reactCompositeView.getElement(), true);
			 setVisibilityOnTab(rawView.getElement(), false);
			 setVisibilityOnTab(exporterTagView.getElement(), false);
			 showPatternOverview(cdi);
			 } else if (cdi instanceof FavoritesNode) {
			 setVisibilityOnTab(systemOverview.getElement(), false);
			 setVisibilityOnTab(reactCompositeView.getElement(), false);
			 setVisibilityOnTab(rawView.getElement(), false);
			 setVisibilityOnTab(exporterTagView.getElement(), false);
			
		} else {
				setVisibilityOnTab(systemOverview.getElement(), false);
				setVisibilityOnTab(reactCompositeView.getElement(), true);
				setVisibilityOnTab(rawView.getElement(), false);
				setVisibilityOnTab(exporterTagView.getElement(), false);
				showPatternOverview(cdi);
			}
		} else {
			// Concrete items map by type to the exporter, pattern, system, user mapping, domain or
			// tag views. An item of any other type changes neither visibility nor parameters.
			if (cdi instanceof ExporterNode || cdi instanceof InterfaceNode) {
				setVisibilityOnTab(systemOverview.getElement(), false);
				setVisibilityOnTab(reactCompositeView.getElement(), true);
				setVisibilityOnTab(rawView.getElement(), false);
				setVisibilityOnTab(exporterTagView.getElement(), false);
				showExporterView(cdi);
			} else if (cdi instanceof PatternNode || cdi instanceof SubnetNode
					|| cdi instanceof SubnetSetNode) {
				setVisibilityOnTab(systemOverview.getElement(), false);
				setVisibilityOnTab(reactCompositeView.getElement(), true);
				setVisibilityOnTab(rawView.getElement(), false);
				setVisibilityOnTab(exporterTagView.getElement(), false);
				showPatternView(cdi);
			}
			else if (cdi instanceof SystemNode) {
				setVisibilityOnTab(systemOverview.getElement(), true);
				setVisibilityOnTab(reactCompositeView.getElement(), false);
				setVisibilityOnTab(rawView.getElement(), false);
				setVisibilityOnTab(exporterTagView.getElement(), false);
				showSystemOverview(cdi);
			} else if (cdi instanceof UserNameNode) {

				setVisibilityOnTab(systemOverview.getElement(), false);
				setVisibilityOnTab(reactCompositeView.getElement(), true);
				setVisibilityOnTab(rawView.getElement(), false);
				setVisibilityOnTab(exporterTagView.getElement(), false);
				showUserMappingView(cdi);
			} else if (cdi instanceof UserDomainNode) {
				setVisibilityOnTab(systemOverview.getElement(), false);
				setVisibilityOnTab(reactCompositeView.getElement(), true);
				setVisibilityOnTab(rawView.getElement(), false);
				setVisibilityOnTab(exporterTagView.getElement(), false);
				showDomainOverview(cdi);
			} else if ((cdi instanceof TagNode)
					|| (cdi instanceof UntaggedNode)) {
				// Tag and untagged nodes leave the exporter tag view's visibility as it was.
				setVisibilityOnTab(systemOverview.getElement(), false);
				// tag nodes are opened in the exporter overview
				setVisibilityOnTab(reactCompositeView.getElement(), true);
				setVisibilityOnTab(rawView.getElement(), false);
				showExporterOverview(cdi);
			}
		}
	}

	/**
	 * Only the view info is set here; the tab and item are not passed, unlike the setParameters
	 * calls below.
	 */
	private void showUserOverview(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setViewInfo(ViewInfo.ALL_USERS_OVERVIEW);
	}

	/**
	 * Displays information about UserDomain
	 * 
	 * @param cdi
	 */
	private void showDomainOverview(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setViewInfo(ViewInfo.USER_DOMAIN_OVERVIEW);
	}

	private void showUserMappingView(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setParameters(ViewInfo.USER_MAPPING_VIEW,
				TabInfo.OVERVIEW, cdi);

	}

	private void showPatternView(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setParameters(ViewInfo.PATTERN_VIEW,
				TabInfo.OVERVIEW, cdi);
	}

	/**
	 * Displays information about ExporterTag view.
	 * 
	 * @param cdi
	 */
	private void showExporterTagView(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setParameters(
				ViewInfo.EXPORTER_TAG_VIEW, cdi);
	}

	/**
	 * Displays information about an exporter or interface node.
	 * 
	 * @param cdi
	 */
	private void showExporterView(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setParameters(ViewInfo.EXPORTER_VIEW,
				TabInfo.OVERVIEW, cdi);
	}

	/**
	 * Displays information about System Info
	 * 
	 * @param cdi
	 */
	private void showSystemOverview(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setParameters(
				ViewInfo.SYSTEM_OVERVIEW, cdi);
		// Besides the parameters, the system overview is told which tab to select for the chosen
		// item.
		systemOverview.setSelectedTab(cdi);
	}

	/**
	 * Displays the raw data view. It appears when no item is selected.
	 */
	private void showRawView(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setViewInfo(ViewInfo.RAW_DATA);
	}

	/**
	 * Displays information about Pattern
	 */
	private void showPatternOverview(CommonDisplayItem cdi) {
		ViewParameters.getInstance().setParameters(
				ViewInfo.PATTERN_OVERVIEW, TabInfo.OVERVIEW, cdi);
	}

	/**
	 * Displays information about Exporter
	 */
	private void showExporterOverview(CommonDisplayItem cdi) {
		// The exporter overview opens on TabInfo.EXPORTER rather than OVERVIEW, for both the
		// all-exporters node and tag nodes.
		ViewParameters.getInstance().setParameters(
				ViewInfo.EXPORTER_OVERVIEW, TabInfo.EXPORTER, cdi);

	}

	/**
	 * {@inheritDoc}
	 */
	public void onResize() {
		// Forwards resizing to the LayoutPanel so the stacked views are laid out again, as
		// RequiresResize expects.
		container.onResize();
	}

	/**
	 * All views are loaded upon Content construction and are part of the UI
	 * immediately. In order to prevent them to be displayed on top of one
	 * another we need to hide/show them appropriately.
	 * <p/>
	 * This is achieved by setting visibility:(visible/hidden) and clearing
	 * the z-index or setting it to -1 accordingly.
	 * 
	 * @param element
	 *            - dom level application parent element
	 * @param setVisible
	 *            - show or hide flag
	 */
	private void setVisibilityOnTab(Element element, boolean setVisible) {
		// Acts on the parent element, the layer the LayoutPanel positions, so the whole layer is
		// hidden or shown. An element with no parent is skipped silently.
		if (element.getParentElement() != null) {
			Style.Visibility visibility = (setVisible) ? Style.Visibility.VISIBLE
					: Style.Visibility.HIDDEN;
			if (!setVisible) {
				// A hidden layer gets z-index -1 so it sits behind the visible one, whose z-index
				// is cleared.
				element.getParentElement().getStyle().setZIndex(-1);
			} else {
				element.getParentElement().getStyle().clearZIndex();
			}

			element.getParentElement().getStyle().setVisibility(visibility);
		}
	}

}
