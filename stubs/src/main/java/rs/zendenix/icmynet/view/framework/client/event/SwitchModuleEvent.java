package rs.zendenix.icmynet.view.framework.client.event;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's request to show another module, with the parameters the target
 * module's onModuleSwitch receives.
 */
public class SwitchModuleEvent extends GwtEvent<SwitchModuleEvent.Handler> {

	public interface Handler extends EventHandler {
		void onSwitchModule(SwitchModuleEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final String moduleFrom;
	private final String moduleTo;
	private final Map<String, String> parameters = new HashMap<String, String>();

	public SwitchModuleEvent(String moduleFrom, String moduleTo) {
		this.moduleFrom = moduleFrom;
		this.moduleTo = moduleTo;
	}

	public void putSwitchParameter(String key, String value) {
		parameters.put(key, value);
	}

	public String getModuleFrom() {
		return moduleFrom;
	}

	public String getModuleTo() {
		return moduleTo;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSwitchModule(this);
	}
}
