/*
 * Settings tab that edits NetFlow aggregation filter rules through a FilterActionBuilder and asks
 * the server to reapply them after each change. The constructor builds eight criterion fields,
 * attaches validation rules keyed by field name, and routes save, delete and reorder events to
 * updateFilter. updateFilter sends an update command on the netflow session and shows a success or
 * failure message based on the reply. A framework-wide structure-change event of type ALL sends
 * the builder's table back to its first page.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.commons.filteraction.client.DefaultFilterActionDataProvider;
import rs.zendenix.icmynet.commons.filteraction.client.FilterActionBuilder;
import rs.zendenix.icmynet.commons.filteraction.client.event.DeleteEvent;
import rs.zendenix.icmynet.commons.filteraction.client.event.ReorderEvent;
import rs.zendenix.icmynet.commons.filteraction.client.event.SaveEvent;
import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.filter.client.validation.Rule;
import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAggregatorFilterUpdateCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAggregatorFilterUpdateResponse;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.Validateable;
import rs.zendenix.icmynet.model.filter.config.FilterConfig;
import rs.zendenix.icmynet.model.netflow.NetflowFieldKeys;
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PortValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PositiveNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class FlowAggregationFilterTab extends Composite implements RequiresActivate {

    /**
     * Created through GWT deferred binding and shared by every instance of the tab.
     */
    private static Binder uiBinder = GWT.create(Binder.class);

    /**
     * provided = true makes UiBinder use the instance assigned in the constructor instead of
     * creating one, so builder must be set before createAndBindUi runs.
     */
    @UiField(provided = true)
    FilterActionBuilder builder;

    public FlowAggregationFilterTab() {
        // Each field pairs a NetflowFieldKeys name, which the validation rules below use to pick
        // their fields, with a localized label and an operator set: address operators for source,
        // destination and exporter IPs, number operators for ports, protocol and interfaces.
        final CriterionField[] fields = new CriterionField[] { new CriterionField(NetflowFieldKeys.SRC_IP.name(), FlowSettingsMessages.instance.mainPanelEditorSourceIP(),
                FilterConfig.addressOps), new CriterionField(NetflowFieldKeys.DST_IP.name(), FlowSettingsMessages.instance.mainPanelEditorDestinationIP(),
                FilterConfig.addressOps), new CriterionField(NetflowFieldKeys.SRC_PORT.name(), FlowSettingsMessages.instance.mainPanelEditorSourcePort(),
                FilterConfig.allNumberOps), new CriterionField(NetflowFieldKeys.DST_PORT.name(), FlowSettingsMessages.instance.mainPanelEditorDestinationPort(),
                FilterConfig.allNumberOps), new CriterionField(NetflowFieldKeys.PROTOCOL.name(), FlowSettingsMessages.instance.mainPanelEditorProtocolTab(),
                FilterConfig.allNumberOps), new CriterionField(NetflowFieldKeys.EXPORTER.name(), FlowSettingsMessages.instance.mainPanelEditorExporterIP(),
                FilterConfig.addressOps), new CriterionField(NetflowFieldKeys.INT_IN.name(), FlowSettingsMessages.instance.mainPanelEditorInterfaceIn(),
                FilterConfig.allNumberOps), new CriterionField(NetflowFieldKeys.INT_OUT.name(), FlowSettingsMessages.instance.mainPanelEditorInterfaceOut(),
                FilterConfig.allNumberOps) };

        DefaultFilterActionDataProvider dataProvider = new DefaultFilterActionDataProvider(Framework.getSession("netflow"));
        // The same netflow session backs both this data provider and the update command sent in
        // updateFilter.
        builder = new FilterActionBuilder("NETFLOW", fields, dataProvider, "netflow");

        // Must follow the builder assignment because builder is a provided field, and must precede
        // setContextualHelpHtmlPanel because help is only injected by this call.
        initWidget(uiBinder.createAndBindUi(this));

        builder.setContextualHelpHtmlPanel(help);

        // Three rules, each naming its validators and the field names it covers: source IP,
        // destination IP and exporter must be non-empty valid addresses; ports must be non-empty
        // valid ports; interfaces and protocol must be non-empty positive numbers.
        builder.setValidationRules(new Rule[] { new Rule(new ValueValidator[] { new NotEmptyValidator(), new IPAddressValidator() }, NetflowFieldKeys.SRC_IP.name(), NetflowFieldKeys.DST_IP.name(),
                NetflowFieldKeys.EXPORTER.name()) {
            @Override
            public boolean validate(Validateable validatable) throws ValidationException {
                SimpleCriterion simpleCriterion = (SimpleCriterion) validatable;
                // Param1 is always checked; param2 only when it is not null, so a criterion with a
                // single value passes on param1 alone.
                validateValue(simpleCriterion.getFieldParam1());
                if (simpleCriterion.getFieldParam2() != null) {
                    validateValue(simpleCriterion.getFieldParam2());
                }
                return true;
            }
        }, new Rule(new ValueValidator[] { new NotEmptyValidator(), new PortValidator() }, NetflowFieldKeys.SRC_PORT.name(), NetflowFieldKeys.DST_PORT.name()) {
            @Override
            public boolean validate(Validateable validatable) throws ValidationException {
                SimpleCriterion simpleCriterion = (SimpleCriterion) validatable;
                // Same param1/param2 pattern as the address rule, applied with the port
                // validators.
                validateValue(simpleCriterion.getFieldParam1());
                if (simpleCriterion.getFieldParam2() != null) {
                    validateValue(simpleCriterion.getFieldParam2());
                }
                return true;
            }
        }, new Rule(new ValueValidator[] { new PositiveNumberValidator(), new NotEmptyValidator() }, NetflowFieldKeys.INT_IN.name(), NetflowFieldKeys.INT_OUT.name(),
                NetflowFieldKeys.PROTOCOL.name()) {
            @Override
            public boolean validate(Validateable validatable) throws ValidationException {
                SimpleCriterion simpleCriterion = (SimpleCriterion) validatable;
                // Same pattern again, with the positive-number validators for interfaces and
                // protocol.
                validateValue(simpleCriterion.getFieldParam1());
                if (simpleCriterion.getFieldParam2() != null) {
                    validateValue(simpleCriterion.getFieldParam2());
                }
                return true;
            }
        } });

        // Save, delete and reorder all trigger the same update; the command carries only the
        // session, no filter data, so the server side works from what is already stored.
        builder.addSaveHandler(new SaveEvent.Handler() {
            @Override
            public void onSave(SaveEvent event) {
                updateFilter();
            }
        });

        builder.addDeleteHandler(new DeleteEvent.Handler() {
            @Override
            public void onDelete(DeleteEvent event) {
                updateFilter();
            }
        });

        builder.addReorderHandler(new ReorderEvent.Handler() {
            @Override
            public void onReorder(ReorderEvent event) {
                updateFilter();
            }
        });

        // Only the ALL structure type resets paging; any other structure change leaves the table
        // where it is.
        Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {
            @Override
            public void onStructureChanged(StructureChangeEvent event) {
                if (StructureChangeEvent.StructureType.ALL.equals(event.getStructureType())) {
                    builder.getTable().firstPage();
                }
            }

        });
    }

    /**
     * Fires the update asynchronously; the reply's isSuccess picks which localized notification is
     * shown, and a failure is only reported, not retried.
     */
    private void updateFilter() {

        FlowAggregatorFilterUpdateCommand update = new FlowAggregatorFilterUpdateCommand(Framework.getSession("netflow"));

        Framework.execute(update, new ServiceResponse<FlowAggregatorFilterUpdateResponse>() {

            @Override
            public void onResponse(FlowAggregatorFilterUpdateResponse result) {
                if (result.isSuccess()) {
                    Framework.fireEvent(new MessageEvent(FlowSettingsMessages.instance.notificationAggregatorFilteringUpdated()));
                } else {
                    Framework.fireEvent(new MessageEvent(FlowSettingsMessages.instance.notificationAggregatorFilteringUnableUpdate()));
                }
            }

        });
    }

    /**
     * Links the UiBinder template to this class, with a plain Widget as its root.
     */
    interface Binder extends UiBinder<Widget, FlowAggregationFilterTab> {
    }

    /**
     * Injected by createAndBindUi, so it is null until that call in the constructor.
     */
    @UiField
    HTMLPanel help;

    /**
     * Empty: showing the tab triggers no reload of its own.
     */
    public void activate() {
    }
}
