package rs.zendenix.icmynet.view.framework.client.state;

import com.google.gwt.core.client.JsArrayString;

/**
 * Stand-in for the host platform's bridge to the React-drawn views: it keeps the node type and
 * view React shows, and hands every notification to the page's React side, the function of the
 * same name on window.reactGwtBridge, when the page has one (this host has none: the React views
 * are not rebuilt).
 */
public final class ReactGwtBridge {

	private static String currentNodeType;
	private static String currentView;

	private ReactGwtBridge() {
	}

	public static String getCurrentNodeType() {
		return currentNodeType;
	}

	public static void setCurrentNodeType(String nodeType) {
		currentNodeType = nodeType;
	}

	public static String getCurrentView() {
		return currentView;
	}

	public static void setCurrentView(String view) {
		currentView = view;
	}

	public static void userObjectChangedHandler(String nodeType, String firstId, String secondId, String view, String title) {
		notifyReact("userObjectChangedHandler", nodeType, firstId, secondId, view, title);
	}

	public static void neflowChartParamsChangedHandler(String nodeType, String firstId, String secondId, String view, String unit,
			String measure, String trafficType) {
		notifyReact("neflowChartParamsChangedHandler", nodeType, firstId, secondId, view, unit, measure, trafficType);
	}

	public static void commonDisplayItemChangedHandler(String name, String description, String address, String exporter) {
		notifyReact("commonDisplayItemChangedHandler", name, description, address, exporter);
	}

	public static void patternsDeckTabChangedHandler(String tab, Boolean isFinalSet, Boolean isTerminalSubnetNode) {
		notifyReact("patternsDeckTabChangedHandler", tab, String.valueOf(isFinalSet), String.valueOf(isTerminalSubnetNode));
	}

	public static void sendInterfaceSNMP(String snmpIndex) {
		notifyReact("sendInterfaceSNMP", snmpIndex);
	}

	public static void interfaceDataChangedHandler(String name, String description) {
		notifyReact("interfaceDataChangedHandler", name, description);
	}

	public static void tagNameChangedHandler(String tagName) {
		notifyReact("tagNameChangedHandler", tagName);
	}

	public static void changeScheduleReportTitle(String title) {
		notifyReact("changeScheduleReportTitle", title);
	}

	public static void rerenderComponent() {
		notifyReact("rerenderComponent");
	}

	public static void shouldChangeChartParamsChanged(boolean should) {
		notifyReact("shouldChangeChartParamsChanged", String.valueOf(should));
	}

	/** The longest time windows (milliseconds of their units) of the raw-data views. */
	public static void sendTimeWindowLimit(String sumUnit, int maximumSum, String aggUnit, int maximumAgg) {
		notifyReact("sendTimeWindowLimit", sumUnit, String.valueOf(maximumSum), aggUnit, String.valueOf(maximumAgg));
	}

	private static void notifyReact(String name, String... args) {
		JsArrayString array = JsArrayString.createArray().cast();
		for (String arg : args) {
			array.push(arg);
		}
		call(name, array);
	}

	private static native void call(String name, JsArrayString args) /*-{
		var bridge = $wnd.reactGwtBridge;
		if (bridge && typeof bridge[name] === 'function') {
			bridge[name].apply(bridge, args);
		}
	}-*/;
}
