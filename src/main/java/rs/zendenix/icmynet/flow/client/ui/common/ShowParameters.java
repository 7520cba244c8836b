/*
 * Groups the parameters for showing a view, namely the selected display item, a timeframe, a tab
 * and a view, each with a getter and a setter.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;

public class ShowParameters {
    private CommonDisplayItem userObject;
    private Timeframe timeframe;
    private TabInfo tabInfo;
    private ViewInfo viewInfo;

    /**
     * Leaves all four fields null.
     */
    public ShowParameters() {
    }

    /**
     * In this argument list, viewInfo comes before tabInfo.
     */
    public ShowParameters(CommonDisplayItem userObject, Timeframe timeframe, ViewInfo viewInfo, TabInfo tabInfo,
            String content, String orderBy, String groupBy) {
        this.userObject = userObject;
        this.timeframe = timeframe;
        this.viewInfo = viewInfo;
        this.tabInfo = tabInfo;
    }

    public CommonDisplayItem getUserObject() {
        return userObject;
    }

    public void setUserObject(CommonDisplayItem userObject) {
        this.userObject = userObject;
    }

    public Timeframe getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(Timeframe timeframe) {
        this.timeframe = timeframe;
    }

    public void setTabInfo(TabInfo tabInfo) {
        this.tabInfo = tabInfo;
    }

    public TabInfo getTabInfo() {
        return tabInfo;
    }

    public ViewInfo getViewInfo() {
        return viewInfo;
    }

    public void setViewInfo(ViewInfo viewInfo) {
        this.viewInfo = viewInfo;
    }

    @Override
    public String toString() {
        // Produces text such as "[UserObject: item - TabInfo: OVERVIEW - ViewInfo: PATTERN_VIEW";
        // the user object, tab and view must be non-null because each is dereferenced, and the
        // timeframe is not included.
        String spliter = " - ";
        StringBuffer sb = new StringBuffer();
        sb.append("[UserObject: ").append(userObject.toString()).append(spliter)
                .append("TabInfo: ").append(tabInfo.name()).append(spliter)
                .append("ViewInfo: ").append(viewInfo.name());
        return sb.toString();
    }
}
