/*
 * Builds a GWT form for scheduling an emailed report and turns its input, plus chart settings
 * fixed at construction, into a NetflowReport. The constructor stores the chart settings, binds
 * the UI template, fills the frequency and language lists, then derives a title from the tree item
 * currently held by the ViewParameters singleton. That title feeds both the default email subject
 * and the attachment-name label. getReport validates the name and recipients, copies the form
 * values and stored chart settings, then inspects the selected tree item again to attach its
 * identifiers and a view type.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers.component;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfoPresenter;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.model.common.ReportPeriod;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.chart.render.AreaRenderer;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextAreaBox;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.EmailsValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.locale.CommonsMessages;
import rs.zendenix.icmynet.view.commons.locale.EnumTranslator;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;

public class ScheduleReportPanel extends Composite {

    private static ScheduleReportPanelUiBinder uiBinder = GWT.create(ScheduleReportPanelUiBinder.class);

    @UiField
    SmartTextBox nameTextBox;

    @UiField
    Label emailLabel;

    @UiField
    SmartTextBox recepiantsTextBox;

    @UiField
    CustomListBox frequencyListBox;

    @UiField
    CustomListBox languageListBox;

    @UiField
    SmartTextBox subjectTextBox;

    @UiField
    Label attachmentLabel;

    @UiField SmartTextAreaBox messageTextBox;

    /**
     * Set by getItemTitle; remains null when the selected item matches none of the node types
     * tested there.
     */
    private String itemTitle;

    private Element element;
    private Type type;
    private FieldSelectors fieldSelectors;
    private ChartType chartType;
    private ChartRenderer chartRenderer;
    /**
     * Assigned only in the constructor, always 125, and passed unchanged as the report's sample
     * count.
     */
    private Integer sampleCnt;
    private boolean othersWanted;

    public ScheduleReportPanel(Element element, Type type, FieldSelectors fieldSelectors, XYRenderer xyRenderer, ChartType chartType, boolean othersWanted)
    {
        this.element = element;
        this.type = type;
        this.fieldSelectors = fieldSelectors;
        this.chartType = chartType;
        // isSampled is called on the renderer, so a null renderer is not accepted here.
        chartRenderer = this.getRendererType(xyRenderer);
        sampleCnt = 125;
        this.othersWanted = othersWanted;
        // Must come before bindValidators and the list filling, because those use widgets that are
        // injected only by createAndBindUi.
        initWidget(uiBinder.createAndBindUi(this));
        bindValidators();

        EnumTranslator et = new EnumTranslator();
        // Each list value is the enum constant itself, which is why setSubjectText and getReport
        // can cast getSelectedValue back to ReportPeriod.
        for (ReportPeriod rp : ReportPeriod.values()){
            String displayText = et.getText(rp);
            frequencyListBox.addItem(displayText, rp);
        }
        // Gives the list a selection before setSubjectText reads it at the end of the constructor.
        frequencyListBox.setSelectedValue(ReportPeriod.MONTHLY);
        // Every frequency change rebuilds the subject from scratch, replacing any text the user
        // typed into the subject box.
        frequencyListBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                setSubjectText();
            }
        });

        // The item value is the raw locale name, which getReport sends as the report language;
        // only the "default" entry gets the fixed label "English", while the others use their
        // native display names.
        for (String locale : LocaleInfo.getAvailableLocaleNames()){
            String localeName = locale;
            if (localeName.equals("default"))
                localeName = "English";
            else
                localeName = LocaleInfo.getLocaleNativeDisplayName(locale);
            languageListBox.addItem(localeName, locale);
        }
        // Preselects the language stored in the cookie named GWT_LOCALE.
        languageListBox.setSelectedValue(Cookies.getCookie("GWT_LOCALE"));

        // The sender address is shown as a plain label, so the user cannot edit it.
        emailLabel.setText(ViewParameters.getInstance().getEmailSender());
        // Must run before the next two calls, since both read itemTitle.
        getItemTitle();
        setSubjectText();
        setAttachmentLabel();
    }

    private void bindValidators()
    {
        nameTextBox.addValidator(new NotEmptyValidator());
        // Recipients get two validators, emptiness and email format; both run only when getReport
        // calls validate.
        recepiantsTextBox.addValidator(new NotEmptyValidator());
        recepiantsTextBox.addValidator(new EmailsValidator());
    }

    private void setSubjectText(){
        // Uses the period's own display text rather than the EnumTranslator text shown in the
        // list; e.g. a monthly period with title "Core: LAN" gives the message's subject built
        // from those two values.
        String prefix = ((ReportPeriod)frequencyListBox.getSelectedValue()).getDisplayText();
        String text = FlowMessages.instance.popupScheduleEmailReportSubject(prefix, itemTitle);
        subjectTextBox.setText(text);
    }

    private void setAttachmentLabel(){
        // Colons become hyphens, so the title "Core: LAN" starts the name as "Core- LAN".
        String attachment = itemTitle.replace(':', '-');
        // Appends a space, the localized "top" text, the plural name of the current tab and the
        // ".pdf" extension.
        attachment += " " + FlowMessages.instance.reportTop() + TabInfoPresenter.getNamePlural(ViewParameters.getInstance().getTabInfo()) + ".pdf";
        // Decodes URL escapes, then turns any remaining plus signs into spaces.
        attachment = URL.decode(attachment).replace("+", " ");
        // Names longer than 50 characters are cut to their first 50 plus "...", e.g. a
        // 62-character name shows 53 characters.
        if (attachment.length() > 50)
            attachmentLabel.setText(attachment.substring(0, 50) + "...");
        else
            attachmentLabel.setText(attachment);
        // The tooltip always carries the full, untruncated name.
        attachmentLabel.setTitle(attachment);
    }

    /**
     * Sets itemTitle and returns nothing; branches are tested in order, so an item that is a
     * CommonDisplayTitle takes the first branch whatever else it is.
     */
    private void getItemTitle(){
        CommonDisplayItem cdi = ViewParameters.getInstance().getUserObject();
        if (cdi instanceof CommonDisplayTitle) {
            itemTitle = cdi.getDisplayText();
        }
        // pattern
        else if (cdi instanceof PatternNode) {
            itemTitle = ((PatternNode)cdi).getPatternName();
        }
        // subnet
        else if (cdi instanceof SubnetNode) {
            SubnetNode s = (SubnetNode)cdi;
            // Subnets and subnet sets are titled "pattern: name".
            itemTitle = s.getPatternName() + ": " + s.getSubnetName();
        }
        // subnet set
        else if (cdi instanceof SubnetSetNode) {
            SubnetSetNode ss = (SubnetSetNode)cdi;
            itemTitle = ss.getPatternName() + ": " + ss.getSubnetSetName();
        }
        // exporter
        else if (cdi instanceof ExporterNode) {
            itemTitle = ((ExporterNode)cdi).getExporterName();
        }
        // interface
        else if (cdi instanceof InterfaceNode) {
            InterfaceNode i = (InterfaceNode)cdi;
            // Interfaces are titled with their owning exporter, "exporter: interface".
            itemTitle = i.getOwner().getExporterName() + ": " + i.getInterfaceName();
        }
        // user name
        else if (cdi instanceof UserNameNode) {
            UserNameNode unn = (UserNameNode)cdi;
            itemTitle = unn.getDomain() + "\\" + unn.getUsername();
        }
        // user domain
        else if (cdi instanceof UserDomainNode) {
            UserDomainNode unn = (UserDomainNode)cdi;
            itemTitle = unn.getDisplayText();
        }
        // tag
        else if (cdi instanceof TagNode) {
            TagNode tn = (TagNode)cdi;
            itemTitle = tn.getName();
        }
        // untagged
        else if (cdi instanceof UntaggedNode) {
            itemTitle = CommonsMessages.instance.menuPanelUntagged();
        }
    }

    /**
     * validate throws InvalidInputException before any report is built, so invalid input never
     * yields a partial report; the unchecked getters are then read after validation.
     */
    public NetflowReport getReport() throws InvalidInputException {
        nameTextBox.validate();
        recepiantsTextBox.validate();
        NetflowReport report = new NetflowReport();
        report.setName(nameTextBox.getUncheckedTextValue());
        report.setPeriod((ReportPeriod)frequencyListBox.getSelectedValue());
        report.setEmailSubject(subjectTextBox.getUncheckedTextValue());
        report.setEmailBody(messageTextBox.getUncheckedTextValue());
        report.setRecipients(recepiantsTextBox.getUncheckedTextValue());

        report.setElement(element);
        report.setObjectType(type);
        report.setChartType(chartType);
        report.setChartRenderer(chartRenderer);
        report.setSampleCount(sampleCnt);
        // The selectors are stored in their encoded string form.
        report.setFieldSelector(fieldSelectors.getEncodedFieldSelectors());
        report.setShowOthers(othersWanted);
        report.setLanguage((String)languageListBox.getSelectedValue());

        // Read again at call time instead of reusing the value from the constructor, so the report
        // target follows the selection at this moment while the subject and attachment label
        // reflect the selection at construction.
        CommonDisplayItem cdi = ViewParameters.getInstance().getUserObject();
        if (cdi instanceof CommonDisplayTitle) {
            report.setViewType(ViewParameters.getInstance().getViewInfo());
        }
        // pattern
        else if (cdi instanceof PatternNode) {
            PatternNode pn = (PatternNode)cdi;
            // Only the id is set on a new model object; the pattern view type comes from the node.
            Pattern p = new Pattern();
            p.setId(pn.getId());
            report.setPattern(p);
            report.setViewType(pn.getType());
        }
        // subnet
        else if (cdi instanceof SubnetNode) {
            SubnetNode sn = (SubnetNode)cdi;
            Subnet s = new Subnet();
            s.setId(sn.getId());
            Pattern p = new Pattern();
            p.setId(sn.getPatternId());
            report.setPattern(p);
            report.setSubnet(s);
            // A subnet takes its view type from the node, unlike a subnet set, which always uses
            // SET_VIEW.
            report.setViewType(sn.getType());
        }
        // subnet set
        else if (cdi instanceof SubnetSetNode) {
            SubnetSetNode sn = (SubnetSetNode)cdi;
            SubnetSet s = new SubnetSet();
            s.setId(sn.getId());
            Pattern p = new Pattern();
            p.setId(sn.getPatternId());
            report.setPattern(p);
            report.setSubnetSet(s);
            report.setViewType(ViewInfo.SET_VIEW);
        }
        // exporter
        else if (cdi instanceof ExporterNode) {
            Device d = new Device();
            d.setId(((ExporterNode)cdi).getId());
            report.setDevice(d);
            report.setViewType(ViewInfo.EXPORTER_VIEW);
        }
        // interface
        else if (cdi instanceof InterfaceNode) {
            InterfaceNode i = (InterfaceNode)cdi;
            Device d = new Device();
            // An interface is identified by its owning device's id plus its SNMP index, under the
            // exporter view.
            d.setId(i.getOwner().getId());
            report.setDevice(d);
            report.setIndex(i.getSnmpIndex());
            report.setViewType(ViewInfo.EXPORTER_VIEW);
        }
        // user
        else if (cdi instanceof UserNameNode) {
            UserNameNode unn = (UserNameNode)cdi;
            EndUser endUser = new EndUser();
            endUser.setId(unn.getUserId());
            endUser.setDomain(unn.getDomain());
            endUser.setUsername(unn.getUsername());
            report.setEndUser(endUser);
            report.setViewType(ViewInfo.USER_MAPPING_VIEW);
        }
        // user domain
        else if (cdi instanceof UserDomainNode) {
            UserDomainNode udn = (UserDomainNode)cdi;
            // The domain is passed as its display text, not as an object.
            report.setEndUserDomain(udn.getDisplayText());
            report.setViewType(ViewInfo.USER_DOMAIN_OVERVIEW);
        }
        // tag
        else if (cdi instanceof TagNode) {
            TagNode tn = (TagNode)cdi;
            report.setExporterTagId(tn.getIdTag());
            report.setTagName(tn.getName());
            report.setViewType(ViewInfo.EXPORTER_TAG_VIEW);
        }
        // untagged
        else if (cdi instanceof UntaggedNode) {
            // Untagged exporters are marked with a flag and no tag id, sharing the tag view type.
            report.setExporterUntagged(true);
            report.setViewType(ViewInfo.EXPORTER_TAG_VIEW);
        }
        // When no branch matches, the report carries no target object and no view type.
        return report;
    }

    /**
     * StackAreaRenderer is tested before AreaRenderer in both branches, so a renderer that is both
     * maps to a stack-area type; sampled renderers map to the SAMPLED variants.
     */
    private ChartRenderer getRendererType(XYRenderer renderer){
        if (renderer.isSampled()){
            if (renderer instanceof StackAreaRenderer)
                return ChartRenderer.SAMPLED_STACK_AREA;
            else if (renderer instanceof AreaRenderer)
                return ChartRenderer.SAMPLED_LINE;
        }
        else{
            if (renderer instanceof StackAreaRenderer)
                return ChartRenderer.STACK_AREA;
            else if (renderer instanceof AreaRenderer)
                return ChartRenderer.LINE;
        }
        // Any renderer that is neither StackAreaRenderer nor AreaRenderer falls back to
        // STACK_AREA, whether sampled or not.
        return ChartRenderer.STACK_AREA;
    }

    interface ScheduleReportPanelUiBinder extends UiBinder<Widget, ScheduleReportPanel> {
    }

}
