package rs.zendenix.icmynet.commons.filteraction.client;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.ListBox;

import rs.zendenix.icmynet.commons.filteraction.client.command.FilterActionsResponse;
import rs.zendenix.icmynet.commons.filteraction.client.event.DeleteEvent;
import rs.zendenix.icmynet.commons.filteraction.client.event.ReorderEvent;
import rs.zendenix.icmynet.commons.filteraction.client.event.SaveEvent;
import rs.zendenix.icmynet.filter.client.FilterBuilder;
import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.filter.client.util.CriterionPresenter;
import rs.zendenix.icmynet.filter.client.validation.Rule;
import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Stand-in for the host platform's editor of a service's filter rules: the rules in their order
 * (each an action, ACCEPT or DROP, on the flows its condition matches), moved up or removed, and a
 * condition editor whose rule is checked by the validation rules and added; every change is stored
 * and announced.
 */
public class FilterActionBuilder extends Composite {

	private final String serviceName;
	private final DefaultFilterActionDataProvider provider;
	private final FilterBuilder builder;
	private final ListBox action = new ListBox();
	private final Table table = new Table();
	private final FlowPanel help = new FlowPanel();
	private List<FilterAction> actions = new ArrayList<FilterAction>();

	public FilterActionBuilder(String serviceName, CriterionField[] fields, DefaultFilterActionDataProvider provider, String moduleTag) {
		this.serviceName = serviceName;
		this.provider = provider;
		builder = new FilterBuilder(serviceName, fields);
		action.addItem("ACCEPT");
		action.addItem("DROP");
		RowRenderer<FilterAction> renderer = new RowRenderer<FilterAction>();
		renderer.addCellRenderer(new CellRenderer<FilterAction>("action") {
			@Override
			public Object getContent(FilterAction object) {
				return object.getAction();
			}
		}).addCellRenderer(new CellRenderer<FilterAction>("criterion") {
			@Override
			public Object getContent(FilterAction object) {
				return CriterionPresenter.getDisplayName(new java.util.HashMap<String, String>(), object.getCriterion());
			}
		}).addCellRenderer(new CellRenderer<FilterAction>("controls") {
			@Override
			public Object getContent(final FilterAction object) {
				FlowPanel controls = new FlowPanel();
				controls.add(new Button("Up", new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						int index = actions.indexOf(object);
						if (index > 0) {
							actions.remove(index);
							actions.add(index - 1, object);
							store(new ReorderEvent());
						}
					}
				}));
				controls.add(new Button("Remove", new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						actions.remove(object);
						store(new DeleteEvent());
					}
				}));
				return controls;
			}
		});
		renderer.setHeaderAttributes(0, "Action", false, false, false);
		renderer.setHeaderAttributes(1, "Condition", false, false, false);
		TableModel<FilterAction> model = new TableModel<FilterAction>(renderer);
		model.setDataProvider(new DataProvider<FilterAction>() {
			@Override
			protected void loadData(final Request request) {
				provider.execute(FilterActionBuilder.this.serviceName, null, new ServiceResponse<FilterActionsResponse>() {
					@Override
					public void onResponse(FilterActionsResponse result) {
						actions = result.getActions();
						putResponse(new Response<FilterAction>(request.getRange(), actions.size(), actions));
					}
				});
			}
		});
		table.setTableModel(model);
		FlowPanel panel = new FlowPanel();
		panel.add(help);
		panel.add(table);
		panel.add(builder);
		panel.add(action);
		panel.add(new Button("Add rule", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try {
					builder.validate();
					actions.add(new FilterAction(action.getSelectedItemText(), builder.getCriterion()));
					store(new SaveEvent());
				} catch (ValidationException e) {
					Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getMessage()));
				}
			}
		}));
		initWidget(panel);
	}

	private void store(final GwtEvent<?> change) {
		provider.execute(serviceName, new ArrayList<FilterAction>(actions), new ServiceResponse<FilterActionsResponse>() {
			@Override
			public void onResponse(FilterActionsResponse result) {
				table.firstPage();
				fireEvent(change);
			}
		});
	}

	/** Shows the module's help text above the rules. */
	public void setContextualHelpHtmlPanel(HTMLPanel panel) {
		help.clear();
		help.add(panel);
	}

	public void setValidationRules(Rule[] rules) {
		for (Rule rule : rules) {
			builder.getValidator().addRule(rule);
		}
	}

	public Table getTable() {
		return table;
	}

	public HandlerRegistration addSaveHandler(SaveEvent.Handler handler) {
		return addHandler(handler, SaveEvent.TYPE);
	}

	public HandlerRegistration addDeleteHandler(DeleteEvent.Handler handler) {
		return addHandler(handler, DeleteEvent.TYPE);
	}

	public HandlerRegistration addReorderHandler(ReorderEvent.Handler handler) {
		return addHandler(handler, ReorderEvent.TYPE);
	}
}
