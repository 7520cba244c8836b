/*
 * Puts a ScheduleReportPanel into a 500x285 WidgetDialog with Save and Close buttons; nothing
 * appears until show() is called. Save builds the report from the panel and sends it in a
 * FlowScheduleReportCommand on the "netflow" session. If the response carries a message, it is
 * shown as critical and the dialog stays open. Otherwise a success notice and a
 * ScheduleReportEvent are fired and the dialog closes. Close asks for yes/no confirmation and
 * hides the dialog only on yes.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers.component;

import com.google.gwt.user.client.ui.ButtonBase;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowScheduleReportCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowScheduleReportResponse;
import rs.zendenix.icmynet.flow.client.ui.event.ScheduleReportEvent;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.WidgetDialog;
import rs.zendenix.icmynet.view.commons.dialog.button.DialogButton;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Dialog for report scheduling.
 * 
 *
 */
public class ScheduleReportDialog {

	private WidgetDialog dialog;
	private ScheduleReportPanel reportPanel;


	
	public ScheduleReportDialog(Element element,
			Type type, FieldSelectors fieldSelectors, XYRenderer renderType,
			ChartType chartType, boolean othersWanted, Long exporterTagId, boolean untagged) {
		this.reportPanel = new ScheduleReportPanel(element, type,
				fieldSelectors, renderType, chartType, othersWanted);
		// Created with no buttons; Save and Close are added below.
		this.dialog = new WidgetDialog(
				FlowMessages.instance.popupScheduleEmailReport(), this.reportPanel, new DialogButton[0]);

		this.dialog.setPixelSize(500, 285);

		ImageButton save = new ImageButton(FlowMessages.instance.buttonSave(),
				ButtonClientBundle.instance.ok(),
				ButtonClientBundle.instance.okDisabled());
		dialog.addButton(save, new DialogButton.ButtonClickHandler() {

			@Override
			public void onClick(ButtonBase button, WidgetDialog popup) {

				NetflowReport report = null;

				// An InvalidInputException from the panel ends the click here, with no command
				// sent and the dialog left open.
				try {
					report = reportPanel.getReport();
				} catch (InvalidInputException e) {
					return;
				}

				FlowScheduleReportCommand cmd = new FlowScheduleReportCommand(Framework.getSession("netflow"));

				cmd.setReport(report);

				Framework.execute(cmd,
						new ServiceResponse<FlowScheduleReportResponse>() {

							@Override
							public void onResponse(FlowScheduleReportResponse result) {
								
								// A non-null message means the scheduling failed, so the dialog is
								// kept open for another attempt.
								if (result.getMessage() != null) {
									
									Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, result.getMessage()));
									
								} else {
									
									Framework.fireEvent(new MessageEvent(MessageType.INFO, FlowMessages.instance.notificationReportSuccessfullyScheduled()));
									Framework.fireEvent(new ScheduleReportEvent());
								
									// The only place Save closes the dialog, reached only when the
									// response has no message.
									dialog.hide();								
								}

							}
						});
			}
		});

		ImageButton close = new ImageButton(FlowMessages.instance.buttonClose(),
				ButtonClientBundle.instance.cancel(),
				ButtonClientBundle.instance.cancelDisabled());
		dialog.addButton(close, new DialogButton.ButtonClickHandler() {

			@Override
			public void onClick(ButtonBase button, WidgetDialog popup) {

				// Close does not hide directly; the confirmation's yes handler does, and answering
				// no leaves the dialog and its input untouched.
				AdvancedInfoDialog aid = new AdvancedInfoDialog(
						FlowMessages.instance.popupClosingScheduleReport(),
						AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
				aid.addYesClickHandler(new AdvancedDialogClickHandler() {

					@Override
					public void onClick() {
						dialog.hide();
					}
				});
				
				aid.setTitle(FlowMessages.instance.popupCancelChanges());
				aid.hideCloseButton();
				aid.show();
			}
		});

	}


	public void show() {
		// Centred before showing so it opens in the middle of the window.
		dialog.center();
		dialog.show();
	}
}
