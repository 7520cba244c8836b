/*
 * Settings tab for raw flow-data storage, with Elasticsearch or Postgres chosen in a list box and
 * each backend's own fields enabled to match. The constructor builds the widgets, attaches
 * validators and click handlers, and fires two asynchronous requests: one loads the stored
 * configuration, the other checks Elasticsearch availability to decide whether the backend
 * selector may be changed. A loaded configuration becomes the baseline in
 * currentRawdataConfiguration, which fromDataToView paints into the fields and which cancel and
 * changes() compare against. Saving runs a privilege check, validate() and fromViewToData() in
 * that order, pushes the time-window limits to the React bridge, sends the set command, then
 * repaints from the server's reply.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.locale.FlowSettingsMessages;
import rs.zendenix.icmynet.flow.client.settings.commands.ElasticAvailabilityCheckCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.ElasticAvailabilityCheckResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataGetResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataSetResponse;
import rs.zendenix.icmynet.flow.client.ui.event.StructureChangeEvent;
import rs.zendenix.icmynet.flow.shared.RawdataConfiguration;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.HostnameValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PortValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PositiveNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.locale.CommonsMessages;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.framework.client.FlowConfigurationPeriodType;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.RawdataDatabaseType;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;
import rs.zendenix.icmynet.view.framework.client.state.ReactGwtBridge;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * Implements RequiresActivate but does all loading in the constructor and on structure-change
 * events, so activation needs no work.
 */
public class FlowRawdataTab extends Composite implements RequiresActivate {

	private static Binder uiBinder = GWT.create(Binder.class);

	interface Binder extends UiBinder<Widget, FlowRawdataTab> {
	}

	@UiField
	CustomListBox rawdataType;
	@UiField
	SmartTextBox tempFolder;
	@UiField
	SmartTextBox archiveFolder;
	@UiField
	SmartTextBox legacyFolder;
	@UiField
	SmartTextBox minArchiveDays;
	@UiField
	SmartTextBox minFreeSpace;
	@UiField
	SmartTextBox elasticDiskRaw;
	@UiField
	SmartTextBox elasticMaxDbSizeRaw;
	@UiField
	SmartTextBox elasticDbSizeDaysRaw;
	@UiField
	SmartTextBox maximumTimeWindowSum;
	@UiField
	SmartTextBox maximumTimeWindowAgg;
	@UiField
	CustomListBox timeWindowSumUnit;
	@UiField
	CustomListBox timeWindowAggUnit;
	@UiField
	ImageButton save;
	@UiField
	ImageButton cancel;
	@UiField
	SmartTextBox remoteIp;
	@UiField
	SmartTextBox remotePort;
	@UiField
	SmartTextBox remoteUsername;
	/**
	 * With provided = true UiBinder uses this instance, built with the boolean constructor,
	 * instead of creating its own; the field initialiser runs before createAndBindUi, so it is
	 * ready in time.
	 */
	@UiField(provided = true)
	SmartTextBox remotePassword = new SmartTextBox(true);
	/**
	 * Baseline from the server: null until the first non-null get response, and replaced after a
	 * save only when the reply carries a configuration.
	 */
	private RawdataConfiguration currentRawdataConfiguration;
	/**
	 * Set to true once a non-null configuration has been received and painted.
	 */
	private boolean loaded;

	public FlowRawdataTab() {
		initWidget(uiBinder.createAndBindUi(this));
		// Starts the asynchronous load; the fields keep their template values and the defaults
		// chosen below until the response arrives and fromDataToView overwrites them.
		getFlowConfiguration();
		ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
		save.setImageResource(images.ok());
		cancel.setImageResource(images.cancel());
		// Evaluated once; it drives button visibility, enable(), and the availability callback,
		// which captures it.
		final boolean isWrite = SettingsSecurity.isAuthorizedForSecurityLevel(SecurityLevel.WRITE, "netflow");
		save.setVisible(isWrite);
		cancel.setVisible(isWrite);
		rawdataType.addItem(FlowSettingsMessages.instance.mainPanelRawdataElasticSearchOption(),
				RawdataDatabaseType.ELASTICSEARCH);
		rawdataType.addItem(FlowSettingsMessages.instance.mainPanelRawdataPostgresOption(), RawdataDatabaseType.POSTGRES);
		// Preselects Elasticsearch, but the per-backend enabled states are not applied here; they
		// are applied when the user changes the selection or when fromDataToView runs.
		rawdataType.setSelectedValue(RawdataDatabaseType.ELASTICSEARCH);
		rawdataType.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				// The same switch appears in fromDataToView and the two must stay in step:
				// "elasticsearch" enables the Elasticsearch limits, time windows and remote
				// connection fields and disables the folder and archive fields, "postgres" does
				// the reverse, and any other display text leaves every state as it was.
				switch (((RawdataDatabaseType) rawdataType.getSelectedValue()).getDisplayText()) {
				case "elasticsearch":
					elasticDiskRaw.setEnabled(true);
					elasticMaxDbSizeRaw.setEnabled(true);
					elasticDbSizeDaysRaw.setEnabled(true);
					maximumTimeWindowAgg.setEnabled(true);
					maximumTimeWindowSum.setEnabled(true);
					timeWindowSumUnit.setEnabled(true);
					timeWindowAggUnit.setEnabled(true);
					remoteIp.setEnabled(true);
					remotePort.setEnabled(true);
					remoteUsername.setEnabled(true);
					remotePassword.setEnabled(true);

					tempFolder.setEnabled(false);
					archiveFolder.setEnabled(false);
					legacyFolder.setEnabled(false);
					minArchiveDays.setEnabled(false);
					minFreeSpace.setEnabled(false);
					break;
				case "postgres":
					tempFolder.setEnabled(true);
					archiveFolder.setEnabled(true);
					legacyFolder.setEnabled(true);
					minArchiveDays.setEnabled(true);
					minFreeSpace.setEnabled(true);

					elasticDiskRaw.setEnabled(false);
					elasticMaxDbSizeRaw.setEnabled(false);
					elasticDbSizeDaysRaw.setEnabled(false);
					maximumTimeWindowAgg.setEnabled(false);
					maximumTimeWindowSum.setEnabled(false);
					timeWindowSumUnit.setEnabled(false);
					timeWindowAggUnit.setEnabled(false);
					remoteIp.setEnabled(false);
					remotePort.setEnabled(false);
					remoteUsername.setEnabled(false);
					remotePassword.setEnabled(false);
					break;
				default:
					break;
				}
			}
		});

		timeWindowSumUnit.addItem(FlowSettingsMessages.instance.mainPanelConfigMinutes(), FlowConfigurationPeriodType.MINUTE);
		timeWindowSumUnit.addItem(FlowSettingsMessages.instance.mainPanelConfigHours(), FlowConfigurationPeriodType.HOUR);
		timeWindowSumUnit.addItem(FlowSettingsMessages.instance.mainPanelConfigDays(), FlowConfigurationPeriodType.DAY);
		// Default units before loading: sum window in days, aggregate window in hours (below);
		// both are replaced by the loaded configuration.
		timeWindowSumUnit.setSelectedValue(FlowConfigurationPeriodType.DAY);

		timeWindowAggUnit.addItem(FlowSettingsMessages.instance.mainPanelConfigMinutes(), FlowConfigurationPeriodType.MINUTE);
		timeWindowAggUnit.addItem(FlowSettingsMessages.instance.mainPanelConfigHours(), FlowConfigurationPeriodType.HOUR);
		timeWindowAggUnit.addItem(FlowSettingsMessages.instance.mainPanelConfigDays(), FlowConfigurationPeriodType.DAY);
		timeWindowAggUnit.setSelectedValue(FlowConfigurationPeriodType.HOUR);

		// Only the folder and archive fields become read-only here; the Elasticsearch and remote
		// fields are governed solely by setEnabled in the type switch.
		enable(isWrite);
		setValidation();
		bind();
		// The selector is enabled only with write access, and then either when the cluster answers
		// the ping with success or when a configuration is already loaded. Example: ping fails, a
		// config has arrived, user can write, so it stays enabled. Both requests run concurrently,
		// so the fallback applies only if the get response came back first.
		Framework.execute(new ElasticAvailabilityCheckCommand(Framework.getSession("netflow")),
				new ServiceResponse<ElasticAvailabilityCheckResponse>() {
					@Override
					public void onResponse(ElasticAvailabilityCheckResponse result) {
						boolean serviceConfigEnabled = false;
						if (result.isPing() && result.isSuccess() && isWrite) {
							serviceConfigEnabled = true;
						} else if (currentRawdataConfiguration != null && isWrite) {
							serviceConfigEnabled = true; // If service config is already set
						}
						rawdataType.setEnabled(serviceConfigEnabled);
					}
				});

		Framework.addEventHandler(StructureChangeEvent.TYPE, new StructureChangeEvent.Handler() {

			@Override
			public void onStructureChanged(StructureChangeEvent event) {
				// Only a structure change of type ALL triggers a reload, and the reload overwrites
				// any unsaved edits in the fields.
				if (StructureChangeEvent.StructureType.ALL.equals(event.getStructureType())) {
					getFlowConfiguration();
				}
			}
		});
	}

	/**
	 * Despite the name, the fields are made read-only rather than disabled, while the buttons are
	 * disabled outright.
	 */
	private void enable(boolean enabled) {
		tempFolder.setReadOnly(!enabled);
		archiveFolder.setReadOnly(!enabled);
		legacyFolder.setReadOnly(!enabled);
		minArchiveDays.setReadOnly(!enabled);
		minFreeSpace.setReadOnly(!enabled);
		save.setEnabled(enabled);
		cancel.setEnabled(enabled);
	}

	private void setValidation() {
		tempFolder.addValidator(new NotEmptyValidator());
		tempFolder.setContext(FlowSettingsMessages.instance.mainPanelConfigTempFolder());

		archiveFolder.addValidator(new NotEmptyValidator());
		archiveFolder.setContext(FlowSettingsMessages.instance.notificationArchiveFolder());

		minArchiveDays.addValidator(new PositiveNumberValidator());
		minArchiveDays.addValidator(new NotEmptyValidator());
		minArchiveDays.setContext(FlowSettingsMessages.instance.notificationMinDaysInArchive());

		minFreeSpace.addValidator(new PositiveNumberValidator());
		minFreeSpace.addValidator(new NotEmptyValidator());
		minFreeSpace.setContext(FlowSettingsMessages.instance.notificationMinFreeSpace());

		// Empty is accepted because each Elasticsearch limit is optional on its own; validate()
		// later demands at least one of the three. Otherwise the text must parse as a double above
		// zero: "0" and "abc" both return the positive-number message, "2.5" passes.
		elasticMaxDbSizeRaw.addValidator(new ValueValidator()  {
			@Override
			public String validate(String value) {
				try {
					if ((!"".equals(value)) && Double.parseDouble(value) <= 0) {
						return CommonsMessages.instance.validatorPositiveNumber();
					} else {
						return null;
					}
				}
				catch (NumberFormatException e) {
					return CommonsMessages.instance.validatorPositiveNumber();
				}
			}
		});
		elasticMaxDbSizeRaw.setAutoValidate(false);
		elasticMaxDbSizeRaw.setValidateOnFocusLoss(true);

		// Same rule as above but parsed as an int, so "1.5" fails through NumberFormatException
		// and gets the positive-number message.
		elasticDbSizeDaysRaw.addValidator(new ValueValidator()  {
			@Override
			public String validate(String value) {
				try {
					if ((!"".equals(value)) && Integer.parseInt(value) <= 0) {
						return CommonsMessages.instance.validatorPositiveNumber();
					} else {
						return null;
					}
				}
				catch (NumberFormatException e) {
					return CommonsMessages.instance.validatorPositiveNumber();
				}
			}
		});
		elasticDbSizeDaysRaw.setAutoValidate(false);
		elasticDbSizeDaysRaw.setValidateOnFocusLoss(true);

		// Non-empty values must be whole percentages from 1 to 100: "100" passes, "0", "101" and
		// "50.5" return the percent message, and "" passes.
		elasticDiskRaw.addValidator(new ValueValidator()  {
			@Override
			public String validate(String value) {
				try {
					if ((!"".equals(value)) && (Integer.parseInt(value) <= 0 || Integer.parseInt(value) > 100)) {
						return CommonsMessages.instance.validatorPercent();
					} else {
						return null;
					}
				}
				catch (NumberFormatException e) {
					return CommonsMessages.instance.validatorPercent();
				}
			}
		});
		elasticDiskRaw.setAutoValidate(false);
		elasticDiskRaw.setValidateOnFocusLoss(true);

		// Carries both this empty-tolerant check and PositiveNumberValidator, so the field's
		// overall result depends on how SmartTextBox combines the two.
		maximumTimeWindowSum.addValidator(new ValueValidator()  {
			@Override
			public String validate(String value) {
				try {
					if ((!"".equals(value)) && Integer.parseInt(value) <= 0) {
						return CommonsMessages.instance.validatorPositiveNumber();
					} else {
						return null;
					}
				}
				catch (NumberFormatException e) {
					return CommonsMessages.instance.validatorPositiveNumber();
				}
			}
		});

		maximumTimeWindowSum.addValidator(new PositiveNumberValidator());
		maximumTimeWindowSum.setAutoValidate(false);
		maximumTimeWindowSum.setValidateOnFocusLoss(true);


		maximumTimeWindowAgg.addValidator(new PositiveNumberValidator());
		maximumTimeWindowAgg.setAutoValidate(false);
		maximumTimeWindowAgg.setValidateOnFocusLoss(true);

		// These remote-connection validators never run unless called; validate() decides which of
		// them apply.
		remoteIp.addValidator(new HostnameValidator());
		remoteIp.addValidator(new NotEmptyValidator());
		remoteIp.setContext(FlowSettingsMessages.instance.mainPanelConfigRemoteIp());
		remoteIp.setAutoValidate(false);

		remotePort.addValidator(new PortValidator());
		remotePort.setContext(FlowSettingsMessages.instance.mainPanelConfigRemotePort());
		remotePort.setAutoValidate(false);

		remoteUsername.addValidator(new NotEmptyValidator());
		remoteUsername.setContext(FlowSettingsMessages.instance.mainPanelConfigRemoteUsername());
		remoteUsername.setAutoValidate(false);

		remotePassword.addValidator(new NotEmptyValidator());
		remotePassword.setContext(FlowSettingsMessages.instance.mainPanelConfigRemotePassword());
		remotePassword.setAutoValidate(false);

	}

	private void bind() {
		save.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				setFlowConfiguration();
			}

		});
		cancel.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Answering Yes repaints the baseline, discarding every edit.
				AdvancedInfoDialog aid = new AdvancedInfoDialog(
						FlowSettingsMessages.instance.popupCancelConfigurationChanges(),
						AdvancedInfoDialog.Level.WARN,
						AdvancedInfoDialog.AdvancedDialogType.YESNO);
				aid.addYesClickHandler(new AdvancedDialogClickHandler() {

					@Override
					public void onClick() {
						fromDataToView(currentRawdataConfiguration);
					}
				});
				aid.setGlassEnabled(true);
				aid.setTitle(FlowSettingsMessages.instance.popupCancelChangesTitle());
				aid.hideCloseButton();
				try {
					// The dialog only appears when the view differs from the baseline; with
					// nothing changed the baseline is repainted directly without asking.
					if (changes()) {
						aid.show();
					} else {
						fromDataToView(currentRawdataConfiguration);
					}
				} catch (InvalidInputException e) {
					// If reading the view fails, the dialog still opens; only in this path does No
					// get a handler, which posts the error text as a warning, while Yes still
					// restores the baseline.
					final String msg = e.getMessage();
					aid.addNoClickHandler(new AdvancedDialogClickHandler() {

						@Override
						public void onClick() {
							Framework.fireEvent(new MessageEvent(MessageType.WARNING, msg));
						}
					});
					aid.show();
				}
			}

		});
	}

	/**
	 * A null configuration in the reply leaves the baseline and fields untouched and only posts a
	 * warning.
	 */
	private void getFlowConfiguration() {
		FlowRawdataGetCommand get = new FlowRawdataGetCommand(Framework.getSession("netflow"));
		Framework.execute(get, new ServiceResponse<FlowRawdataGetResponse>() {

			@Override
			public void onResponse(FlowRawdataGetResponse result) {
				RawdataConfiguration config = result.getConfiguration();
				if (config != null) {
					currentRawdataConfiguration = config;
					fromDataToView(config);
					loaded = true;
				} else {
					Framework.fireEvent(new MessageEvent(MessageType.WARNING,
							FlowSettingsMessages.instance.notificationUnableToGetConfiguration()));
				}
			}

		});
	}

	private void setFlowConfiguration() {
		try {
			// Runs before validation, so a user without write access is told so even when the form
			// is invalid; both failures end up as warning messages in the catch blocks below.
			SettingsSecurity.requestSecurityLevel(SecurityLevel.WRITE, "netflow");
			final FlowRawdataSetCommand set = new FlowRawdataSetCommand(Framework.getSession("netflow"));
			validate();
			RawdataConfiguration config = fromViewToData();
			set.setConfiguration(config);
			// Each unit's duration is turned into a string and sent with its maximum count. This
			// happens before the server call, so the bridge receives the new limits even when the
			// server later rejects the save.
			ReactGwtBridge.sendTimeWindowLimit("" + FlowConfigurationPeriodType.getByName(config.getTimeWindowSumUnit()).getDuration(), config.getMaximumTimeWindowSum(),
					"" + FlowConfigurationPeriodType.getByName(config.getTimeWindowAggUnit()).getDuration(), config.getMaximumTimeWindowAgg());
			Framework.execute(set, new ServiceResponse<FlowRawdataSetResponse>() {

				@Override
				public void onResponse(FlowRawdataSetResponse result) {
					// A server-supplied message takes precedence over the generic not-updated text
					// on failure.
					if (result.isSuccess()) {
						Framework.fireEvent(new MessageEvent(FlowSettingsMessages.instance.notificationRawdataPropertiesUpdated()));
					} else {
						if (result.hasMessage()) {
							Framework.fireEvent(new MessageEvent(result.getMessage()));
						} else {
							Framework.fireEvent(new MessageEvent(FlowSettingsMessages.instance.notificationRawdataPropertiesNotUpdated()));
						}
					}
					// On failure without a returned configuration the old baseline is repainted,
					// so the user's unsaved edits are replaced by the last known server state.
					if (result.getConfiguration() != null) {
						currentRawdataConfiguration = result.getConfiguration();
					}
					fromDataToView(currentRawdataConfiguration);
				}
			});
		} catch (InvalidInputException e) {
			Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getMessage()));
		} catch (InsufficientPriviledgesException e) {
			Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getMessage()));
		}
	}

	private void fromDataToView(RawdataConfiguration config) {
		tempFolder.setText(config.getTempFolder());
		archiveFolder.setText(config.getArchiveFolder());
		legacyFolder.setText(config.getLegacyFolder());
		minArchiveDays.setText(config.getMinArchiveDays() + "");
		minFreeSpace.setText(config.getMinFreeSpace() + "");
		// A stored 0 shows as an empty field for the three Elasticsearch limits, and
		// fromViewToData maps empty back to 0, so 0 and "" round-trip: 0 becomes "" and "" becomes
		// 0 again.
		String maxDiskRaw = config.getElasticDiskRaw() == 0 ? "" : String.valueOf(config.getElasticDiskRaw());
		elasticDiskRaw.setText(maxDiskRaw);
		String maxDbSizeValRaw = config.getElasticMaxDbSizeRaw() == 0 ? "" : String.valueOf(config.getElasticMaxDbSizeRaw());
		elasticMaxDbSizeRaw.setText(maxDbSizeValRaw);
		String dbSizeDaysValRaw = config.getElasticDbSizeDaysRaw() == 0 ? "" : String.valueOf(config.getElasticDbSizeDaysRaw());
		elasticDbSizeDaysRaw.setText(dbSizeDaysValRaw);
		maximumTimeWindowSum.setText(config.getMaximumTimeWindowSum() + "");
		maximumTimeWindowAgg.setText(config.getMaximumTimeWindowAgg() + "");
		// The enabled states are applied in the switch below rather than through the change
		// handler, so they match the loaded type whatever that handler does.
		rawdataType.setSelectedValue(RawdataDatabaseType.getByName(config.getRawdataType()));
		remoteIp.setText(config.getRemoteIp());
		remotePort.setText(config.getRemotePort());
		remoteUsername.setText(config.getRemoteUsername());
		remotePassword.setText(config.getRemotePassword());

		switch (((RawdataDatabaseType) rawdataType.getSelectedValue()).getDisplayText()) {
		case "elasticsearch":
			elasticDiskRaw.setEnabled(true);
			elasticMaxDbSizeRaw.setEnabled(true);
			elasticDbSizeDaysRaw.setEnabled(true);
			maximumTimeWindowAgg.setEnabled(true);
			maximumTimeWindowSum.setEnabled(true);
			timeWindowSumUnit.setEnabled(true);
			timeWindowAggUnit.setEnabled(true);
			remoteIp.setEnabled(true);
			remotePort.setEnabled(true);
			remoteUsername.setEnabled(true);
			remotePassword.setEnabled(true);

			tempFolder.setEnabled(false);
			archiveFolder.setEnabled(false);
			legacyFolder.setEnabled(false);
			minArchiveDays.setEnabled(false);
			minFreeSpace.setEnabled(false);
			break;
		case "postgres":
			tempFolder.setEnabled(true);
			archiveFolder.setEnabled(true);
			legacyFolder.setEnabled(true);
			minArchiveDays.setEnabled(true);
			minFreeSpace.setEnabled(true);

			elasticDiskRaw.setEnabled(false);
			elasticMaxDbSizeRaw.setEnabled(false);
			elasticDbSizeDaysRaw.setEnabled(false);
			maximumTimeWindowAgg.setEnabled(false);
			maximumTimeWindowSum.setEnabled(false);
			timeWindowSumUnit.setEnabled(false);
			timeWindowAggUnit.setEnabled(false);
			remoteIp.setEnabled(false);
			remotePort.setEnabled(false);
			remoteUsername.setEnabled(false);
			remotePassword.setEnabled(false);
			break;
		default:
			break;
		}

		// Units are set after the enable switch; the order does not affect the enabled flags.
		timeWindowSumUnit.setSelectedValue(FlowConfigurationPeriodType.getByName(config.getTimeWindowSumUnit()));
		timeWindowAggUnit.setSelectedValue(FlowConfigurationPeriodType.getByName(config.getTimeWindowAggUnit()));
	}

	/**
	 * Builds a fresh object from the fields on every call. The three Elasticsearch limits treat
	 * empty as 0; every other numeric field is parsed directly with parseInt. Backend type and
	 * units are stored as the selected enum's display text, the same form changes() compares
	 * against.
	 */
	private RawdataConfiguration fromViewToData() throws InvalidInputException {
		RawdataConfiguration conf = new RawdataConfiguration();
		conf.setTempFolder(tempFolder.getText());
		conf.setArchiveFolder(archiveFolder.getText());
		conf.setLegacyFolder(legacyFolder.getText());
		conf.setMinArchiveDays(Integer.parseInt(minArchiveDays.getText()));
		conf.setMinFreeSpace(Integer.parseInt(minFreeSpace.getText()));
		double elasticMaxDbSizeRawVal = "".equals(elasticMaxDbSizeRaw.getText()) ? 0.0 : Double.parseDouble(elasticMaxDbSizeRaw.getText());
		conf.setElasticMaxDbSizeRaw(elasticMaxDbSizeRawVal);
		int elasticDbSizeDaysRawVal = "".equals(elasticDbSizeDaysRaw.getText()) ? 0 : Integer.parseInt(elasticDbSizeDaysRaw.getText());
		conf.setElasticDbSizeDaysRaw(elasticDbSizeDaysRawVal);
		int elasticDiskRawVal = "".equals(elasticDiskRaw.getText()) ? 0 : Integer.parseInt(elasticDiskRaw.getText());
		conf.setElasticDiskRaw(elasticDiskRawVal);
		conf.setMaximumTimeWindowSum(Integer.parseInt(maximumTimeWindowSum.getText()));
		conf.setMaximumTimeWindowAgg(Integer.parseInt(maximumTimeWindowAgg.getText()));
		conf.setRawdataType(((RawdataDatabaseType) rawdataType.getSelectedValue()).getDisplayText());
		conf.setTimeWindowSumUnit(((FlowConfigurationPeriodType)timeWindowSumUnit.getSelectedValue()).getDisplayText());
		conf.setTimeWindowAggUnit(((FlowConfigurationPeriodType)timeWindowAggUnit.getSelectedValue()).getDisplayText());
		conf.setRemoteIp(remoteIp.getText());
		conf.setRemotePort(remotePort.getText());
		conf.setRemoteUsername(remoteUsername.getText());
		conf.setRemotePassword(remotePassword.getText());

		return conf;
	}

	/**
	 * Compares the view to the baseline field by field and returns at the first difference, so it
	 * expects a loaded baseline. The Elasticsearch size is a double compared with !=, so 10 and
	 * 10.0 count as equal, while an untouched empty field reads as 0 and matches a stored 0.
	 */
	private boolean changes() throws InvalidInputException {
		RawdataConfiguration input = fromViewToData();
		if (!input.getTempFolder().equals(currentRawdataConfiguration.getTempFolder())) {
			return true;
		}
		if (!input.getArchiveFolder().equals(currentRawdataConfiguration.getArchiveFolder())) {
			return true;
		}
		if (!input.getLegacyFolder().equals(currentRawdataConfiguration.getLegacyFolder())) {
			return true;
		}
		if (input.getMinArchiveDays() != currentRawdataConfiguration.getMinArchiveDays()) {
			return true;
		}
		if (input.getMinFreeSpace() != currentRawdataConfiguration.getMinFreeSpace()) {
			return true;
		}
		if (input.getElasticDiskRaw() != currentRawdataConfiguration.getElasticDiskRaw()) {
			return true;
		}
		if (input.getElasticMaxDbSizeRaw() != currentRawdataConfiguration.getElasticMaxDbSizeRaw()) {
			return true;
		}
		if (input.getElasticDbSizeDaysRaw() != currentRawdataConfiguration.getElasticDbSizeDaysRaw()) {
			return true;
		}
		if (input.getMaximumTimeWindowSum() != currentRawdataConfiguration.getMaximumTimeWindowSum()) {
			return true;
		}
		if (input.getMaximumTimeWindowAgg() != currentRawdataConfiguration.getMaximumTimeWindowAgg()) {
			return true;
		}
		// Type and units are read from the list boxes directly, giving the same display text that
		// fromViewToData put into input.
		if (!((RawdataDatabaseType) rawdataType.getSelectedValue()).getDisplayText().equals(currentRawdataConfiguration.getRawdataType())) {
			return true;
		}
		if (!((FlowConfigurationPeriodType) timeWindowSumUnit.getSelectedValue()).getDisplayText().equals(currentRawdataConfiguration.getTimeWindowSumUnit())) {
			return true;
		}
		if (!((FlowConfigurationPeriodType) timeWindowAggUnit.getSelectedValue()).getDisplayText().equals(currentRawdataConfiguration.getTimeWindowAggUnit())) {
			return true;
		}
		if (!input.getRemoteIp().equals(currentRawdataConfiguration.getRemoteIp())) {
			return true;
		}
		if (!input.getRemotePort().equals(currentRawdataConfiguration.getRemotePort())) {
			return true;
		}
		if (!input.getRemoteUsername().equals(currentRawdataConfiguration.getRemoteUsername())) {
			return true;
		}
		if (!input.getRemotePassword().equals(currentRawdataConfiguration.getRemotePassword())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the server baseline, not the values currently typed in; null before the first
	 * successful load.
	 */
	public RawdataConfiguration getCurrentFlowConfiguration() {
		return currentRawdataConfiguration;
	}

	/**
	 * The Elasticsearch limits and time windows are always validated, whichever backend is
	 * selected.
	 */
	private void validate() throws InvalidInputException {
		elasticDiskRaw.validate();
		elasticMaxDbSizeRaw.validate();
		elasticDbSizeDaysRaw.validate();
		maximumTimeWindowAgg.validate();
		maximumTimeWindowSum.validate();
		// Remote fields are checked only when any one of the four has text. Then the IP is always
		// required, the port is checked only if given, and username and password are checked
		// together if either is given. Example: only a password filled means the IP's
		// NotEmptyValidator and the username's check both apply.
		if (!remoteIp.getUncheckedTextValue().equals("") || !remotePort.getUncheckedTextValue().equals("") || !remoteUsername.getUncheckedTextValue().equals("") || !remotePassword.getUncheckedTextValue().equals("")) {
			remoteIp.validate();
			if (!remotePort.getUncheckedTextValue().equals("")) {
				remotePort.validate();
			}
			if (!remoteUsername.getUncheckedTextValue().equals("") || !remotePassword.getUncheckedTextValue().equals("")) {
				remoteUsername.validate();
				remotePassword.validate();
			}
		}

		String elasticSizeGbRaw = elasticMaxDbSizeRaw.getText();
		String elasticSizeDaysRaw = elasticDbSizeDaysRaw.getText();
		String elasticDiskRawString = elasticDiskRaw.getText();
		// At least one of the three Elasticsearch limits must be set, even when Postgres is
		// selected; all three empty throws with the one-field-required message, which
		// setFlowConfiguration shows as a warning.
		if ("".equals(elasticSizeGbRaw) && "".equals(elasticSizeDaysRaw) && "".equals(elasticDiskRawString)) {
			throw new InvalidInputException(FlowSettingsMessages.instance.notificationElasticLimitOneFieldRaw());
		}
	}

	@Override
	public void activate() {

	}

}
