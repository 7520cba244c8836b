/*
 * Builds the netflow settings screen. UiBinder creates the layout and fills the three tab fields.
 * The tab panel is handed to the base container, and the alarm tab is registered as the only URL
 * action listener. The constructor also starts a fetch of the email sender into the shared
 * ViewParameters when none is cached, and links the alarm tab to the configuration tab. Later,
 * activate forwards to the report tab, and setDemoContext switches the configuration tab to demo
 * requests.
 */
package rs.zendenix.icmynet.flow.client.settings;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;

import rs.zendenix.icmynet.flow.client.settings.tabs.FlowAlarmTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.FlowConfigurationTab;
import rs.zendenix.icmynet.flow.client.settings.tabs.FlowReportTab;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.command.GetEmailPropertiesCommand;
import rs.zendenix.icmynet.view.framework.client.command.GetEmailPropertiesResponse;
import rs.zendenix.icmynet.view.framework.client.resource.AppBundle;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.ui.settings.SettingsTabContainer;
import rs.zendenix.icmynet.view.framework.client.ui.settings.action.UrlActionListener;

public class FlowSettings
  extends SettingsTabContainer
  implements RequiresActivate
{
  private static Binder uiBinder = (Binder)GWT.create(Binder.class);

  private boolean demoContext;


/**
 * UiBinder does not create this panel because provided = true, so it must be non-null before
 * createAndBindUi runs; it has a 40 px tab bar and both boolean options false.
 */
@UiField(provided = true)
AdvancedTabPanel tabs = new AdvancedTabPanel(40.0D, Style.Unit.PX, false, false);

@UiField
FlowAlarmTab flowAlarmTab;
@UiField
FlowReportTab flowReportTab;
@UiField
FlowConfigurationTab flowConfigurationTab;

public FlowSettings()
{

    // Must run first, because the tab fields are null until binding and every later line in the
    // constructor reads them.
    initWidget(uiBinder.createAndBindUi(this));
    constructor(this.tabs);
    registerActionListeners(Arrays.asList(new UrlActionListener[] { this.flowAlarmTab }));
    AppBundle.instance.globalStyle().ensureInjected();
    AppBundle.instance.settingsStyle().ensureInjected();

    // The reply arrives asynchronously, so the sender can still be null after the constructor
    // returns, and each new screen repeats the request until a reply has been stored.
    if (ViewParameters.getInstance().getEmailSender() == null) {
      Framework.execute((Command)new GetEmailPropertiesCommand(Framework.getSession("netflow")), new ServiceResponse<GetEmailPropertiesResponse>()
      {
        public void onResponse(GetEmailPropertiesResponse result) {
          ViewParameters.getInstance().setEmailSender(result.getEmailSender());
        }
      });
    }

    this.flowAlarmTab.setConfigurationTab(this.flowConfigurationTab);
  }


  protected String getSettingsItemName()
  {
    return "netflow";
  }


  public void activate() {
    if (this.flowReportTab != null)
      this.flowReportTab.activate();
  }


  /**
   * Passing false only records the flag; it does not undo demo requests bound by an earlier call
   * with true.
   */
  public void setDemoContext(boolean isDemoContext) {
    this.demoContext = isDemoContext;
    if (this.demoContext) {
      this.flowConfigurationTab.bindDemoContextRequests();
    }
  }

  public boolean isDemoContext()
  {
    return this.demoContext;
  }
  interface Binder extends UiBinder<Widget, FlowSettings> {}
}
