/*
 * Holds the report input parameters that every widget shares through a single lazily created
 * instance: the current view, the selected item and tab per view, the timeframe, chart type,
 * content and sampling flag. Each setter stores a value only when it differs from the current one.
 * It then either fires a ViewParametersChangeEvent through Framework at once or, with fireEvent
 * false, records the change type in lastChange so that flush fires one event later. The current
 * viewInfo is the key for the per-view maps, so it must be set before the item or tab meant for
 * that view. A Framework event handler registered in the constructor keeps the email sender up to
 * date.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

import java.util.HashMap;

import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersType;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.UpdateEmailSenderEvent;

/**
 * Here we keep values for input parameters of reports. We use singleton pattern so every
 * widget has an access to the same set of parameters.
 * <p>
 * Setters called with fireEvent set to false only remember the last change; flush then fires
 * a single event for it instead of one event per setter call.
 */


public class ViewParameters {

    /**
     * Holder idiom: the instance is built on the first getInstance call, so the constructor reads
     * the Framework timeframe and registers its handler at that moment, not at class load.
     */
    private static class LazyHolder {
        static final ViewParameters instance = new ViewParameters();
    }

    public static ViewParameters getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Selected display item per view; the accessors without a view argument read and write the
     * entry under the current viewInfo.
     */
    private HashMap<ViewInfo, CommonDisplayItem> userObject;
    /**
     * Tab per view; the constructor seeds eight views with defaults, and any other view returns
     * null until a tab is set for it.
     */
    private HashMap<ViewInfo, TabInfo> tabInfo;
    private ViewInfo viewInfo;
    private Timeframe timeframe;
    private boolean sampled;
    private ChartType chartType;
    private Content content;

    /**
     * Type of the latest change made with fireEvent false, waiting for flush; null means nothing
     * is pending. Firing setters reset it because an event has just been sent.
     */
    private ViewParametersType lastChange = null;

    private String emailSender;

    private boolean shouldNotifyReact;

    private ViewParameters() {
        userObject = new HashMap<>();
        tabInfo = new HashMap<>();
        tabInfo.put(ViewInfo.EXPORTER_OVERVIEW, TabInfo.EXPORTER);
        tabInfo.put(ViewInfo.EXPORTER_TAG_VIEW, TabInfo.EXPORTER);
        tabInfo.put(ViewInfo.ALL_USERS_OVERVIEW, TabInfo.USER);
        tabInfo.put(ViewInfo.USER_DOMAIN_OVERVIEW, TabInfo.USER);
        tabInfo.put(ViewInfo.EXPORTER_VIEW, TabInfo.OVERVIEW);
        tabInfo.put(ViewInfo.PATTERN_VIEW, TabInfo.OVERVIEW);
        tabInfo.put(ViewInfo.USER_MAPPING_VIEW, TabInfo.OVERVIEW);
        tabInfo.put(ViewInfo.SYSTEM_OVERVIEW, TabInfo.PACKETS);

        // Starts from the timeframe in the framework state at first use; after that the field
        // changes only through setTimeframe.
        timeframe = Framework.getState().getTimeframe();
        chartType = ChartType.THROUGHPUT;
        content = Content.BYTES;
        sampled = false;
        shouldNotifyReact = true;
        // Keeps emailSender in step with each UpdateEmailSenderEvent fired through Framework.
        Framework.addEventHandler(UpdateEmailSenderEvent.TYPE, new UpdateEmailSenderEvent.Handler() {
            @Override
            public void onUpdateEmail(UpdateEmailSenderEvent event) {
                emailSender = event.getEmail();
            }
        });
    }


    public CommonDisplayItem getUserObject() {
        return userObject.get(viewInfo);
    }

    public CommonDisplayItem getUserObject(ViewInfo viewInfo) {
        return userObject.get(viewInfo);
    }

    public void setUserObject(CommonDisplayItem userObject) {
        setUserObject(userObject, true);
    }

    /**
     * Compares with the item stored under the current view; an equal item changes nothing and
     * fires nothing. A null argument throws NullPointerException at the equals call.
     */
    public void setUserObject(CommonDisplayItem userObject, boolean fireEvent) {
        if ((!userObject.equals(this.userObject.get(viewInfo)))) {
            this.userObject.put(viewInfo, userObject);
            if (fireEvent) {
                lastChange = null;
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.USEROBJECT));
            } else
                lastChange = ViewParametersType.USEROBJECT;
        }
    }

    //there is a situation that user object on server matches object on client, but not on display so we force
    //to check if display texts are same as well, if they are then we don't even trigger reload.
    public void refreshUserObject(CommonDisplayItem userObject) {
        refreshUserObject(userObject, true);
    }

    /**
     * With no stored item, equals(null) is false by the equals contract, so the display-text check
     * is skipped and obj is never dereferenced. Example: an item equal to the stored one but with
     * different display text still replaces it and fires USEROBJECT.
     */
    public void refreshUserObject(CommonDisplayItem userObject, boolean fireEvent) {
        CommonDisplayItem obj = this.userObject.get(viewInfo);
        if (!userObject.equals(obj) || !obj.getDisplayText().equals(userObject.getDisplayText())) {
            this.userObject.put(viewInfo, userObject);
            if (fireEvent) {
                lastChange = null;
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.USEROBJECT));
            } else
                lastChange = ViewParametersType.USEROBJECT;
        }
    }

    public ViewInfo getViewInfo() {
        return viewInfo;
    }

    public void setViewInfo(ViewInfo viewInfo) {
        setViewInfo(viewInfo, true);
    }

    /**
     * A null argument throws here. Because the field starts null, the first real view always
     * counts as a change.
     */
    public void setViewInfo(ViewInfo viewInfo, boolean fireEvent) {
        if (!viewInfo.equals(this.viewInfo)) {
            this.viewInfo = viewInfo;
            if (fireEvent) {
                lastChange = null;
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.VIEWINFO));
            } else
                lastChange = ViewParametersType.VIEWINFO;
        }
    }

    public ChartType getChartType() {
        return chartType;
    }

    public void setChartType(ChartType chartType) {
        setChartType(chartType, true);
    }

    /**
     * With fireEvent false the new value is stored without an event, and any pending lastChange is
     * cleared, so a later flush fires nothing for it.
     */
    public void setChartType(ChartType chartType, boolean fireEvent) {
        if (this.chartType != chartType) {
            this.chartType = chartType;
            lastChange = null;
            if (fireEvent)
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.CHART_TYPE));
        }
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        setContent(content, true);
    }

    /**
     * Same pattern as setChartType: a deferred call stores the value and clears lastChange instead
     * of recording CONTENT.
     */
    public void setContent(Content content, boolean fireEvent) {
        if (this.content != content) {
            this.content = content;
            lastChange = null;
            if (fireEvent)
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.CONTENT));
        }
    }

    public boolean isSampled() {
        return sampled;
    }

    /**
     * Has no deferred form: every change fires SAMPLED at once and drops any pending lastChange.
     */
    public void setSampled(boolean sampled) {
        if (this.sampled != sampled) {
            this.sampled = sampled;
            lastChange = null;
            Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.SAMPLED));
        }
    }

    public Timeframe getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(Timeframe timeframe) {
        setTimeframe(timeframe, true);
    }

    /**
     * Change is decided by Timeframe.equals, so a new but equal timeframe object fires nothing.
     */
    public void setTimeframe(Timeframe timeframe, boolean fireEvent) {
        if (!timeframe.equals(this.timeframe)) {
            this.timeframe = timeframe;
            if (fireEvent) {
                lastChange = null;
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.TIMEFRAME));
            } else
                lastChange = ViewParametersType.TIMEFRAME;
        }
    }

    public TabInfo getTabInfo() {
        return tabInfo.get(viewInfo);
    }

    public TabInfo getTabInfo(ViewInfo viewInfo) {
        return tabInfo.get(viewInfo);
    }

    public void setTabInfo(TabInfo tabInfo) {
        setTabInfo(tabInfo, true);
    }

    /**
     * Writes the tab for the current view only; setTabInfoForViewInfo sets another view's tab
     * without switching views.
     */
    public void setTabInfo(TabInfo tabInfo, boolean fireEvent) {
        if (!tabInfo.equals(this.tabInfo.get(viewInfo))) {
            this.tabInfo.put(viewInfo, tabInfo);
            if (fireEvent) {
                lastChange = null;
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.TABINFO));
            } else
                lastChange = ViewParametersType.TABINFO;
        }
    }

    /**
     * Same as setTabInfo but keyed by the given view, which need not be the current one; the event
     * type is still TABINFO.
     */
    public void setTabInfoForViewInfo(TabInfo tabInfo, ViewInfo viewInfo, boolean fireEvent) {
        if (!tabInfo.equals(this.tabInfo.get(viewInfo))) {
            this.tabInfo.put(viewInfo, tabInfo);
            if (fireEvent) {
                lastChange = null;
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.TABINFO));
            } else
                lastChange = ViewParametersType.TABINFO;
        }
    }

    public void setTabInfoForViewInfo(TabInfo tabInfo, ViewInfo viewInfo) {
        setTabInfoForViewInfo(tabInfo, viewInfo, true);
    }

    /**
     * Atomic setter. If at least one parameter changes causes an event
     * to be thrown.
     */
    public void setParameters(ViewInfo viewInfo, CommonDisplayItem userObject) {
        setParameters(viewInfo, userObject, true);
    }

    /**
     * Checks the view first and then the item under the new view, because the parameter viewInfo
     * is the map key. At most one event is fired, with VIEWINFO taking priority over USEROBJECT.
     * Example: switching view and item together fires just VIEWINFO; keeping the view with a new
     * item fires USEROBJECT.
     */
    public void setParameters(ViewInfo viewInfo, CommonDisplayItem userObject, boolean fireEvent) {

        boolean fireView = false;
        boolean fireObj = false;

        if (!viewInfo.equals(this.viewInfo)) {
            this.viewInfo = viewInfo;
            fireView = true;
        }
        if ((!userObject.equals(this.userObject.get(viewInfo)))) {
            this.userObject.put(viewInfo, userObject);
            fireObj = true;
        }

        if (fireEvent) {
            if (fireView) {
                lastChange = null;
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.VIEWINFO));
            } else if (fireObj) {
                lastChange = null;
                Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.USEROBJECT));
            }
        } else {
            if (fireView)
                lastChange = ViewParametersType.VIEWINFO;
            else if (fireObj)
                lastChange = ViewParametersType.USEROBJECT;
        }
    }

    /**
     * Always fires when something changed, since this form has no fireEvent flag. At most one
     * event goes out, in the priority VIEWINFO, then TABINFO, then USEROBJECT, so a caller
     * changing all three gets only VIEWINFO.
     */
    public void setParameters(ViewInfo viewInfo, TabInfo tabInfo, CommonDisplayItem userObject) {

        boolean fireView = false;
        boolean fireTab = false;
        boolean fireObj = false;

        if (!viewInfo.equals(this.viewInfo)) {
            this.viewInfo = viewInfo;
            fireView = true;
        }
        if (!tabInfo.equals(this.tabInfo.get(viewInfo))) {
            this.tabInfo.put(viewInfo, tabInfo);
            fireTab = true;
        }
        if ((!userObject.equals(this.userObject.get(viewInfo)))) {
            this.userObject.put(viewInfo, userObject);
            fireObj = true;
        }

        if (fireView) {
            lastChange = null;
            Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.VIEWINFO));
        } else if (fireTab) {
            lastChange = null;
            Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.TABINFO));
        } else if (fireObj) {
            lastChange = null;
            Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.USEROBJECT));
        }
    }

    /**
     * Fires START_TIMER without touching any stored parameter or lastChange.
     */
    public void startTimer() {
        Framework.fireEvent(new ViewParametersChangeEvent(ViewParametersType.START_TIMER));
    }

    /**
     * Sends the single pending change, if any. Example: setViewInfo(v, false) then
     * setUserObject(o, false) leaves lastChange at USEROBJECT, so flush fires only USEROBJECT.
     */
    public void flush() {
        if (lastChange != null) {
            Framework.fireEvent(new ViewParametersChangeEvent(lastChange));
            lastChange = null;
        }
    }

    /**
     * The next UpdateEmailSenderEvent handled in the constructor overwrites this value.
     */
    public void setEmailSender(String emailSender) {
        this.emailSender = emailSender;
    }

    public String getEmailSender() {
        return emailSender;
    }

    public boolean shouldNotifyReact() {
        return shouldNotifyReact;
    }

    public void setShouldNotifyReact(boolean shouldNotifyReact) {
        this.shouldNotifyReact = shouldNotifyReact;
    }
}
