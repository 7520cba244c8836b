package rs.zendenix.icmynet.host.handlers;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;
import rs.zendenix.icmynet.view.framework.client.command.GetRawdataTypeCommand;
import rs.zendenix.icmynet.view.framework.client.command.GetRawdataTypeResponse;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

/**
 * Stand-in host's answer to the platform command that asks where raw flow data is kept: the
 * module's stored raw-data setting, else its default.
 */
public class GetRawdataTypeHandler extends EmCommandHandler<GetRawdataTypeCommand, GetRawdataTypeResponse> {

	@Override
	public Class<GetRawdataTypeCommand> getCommandClass() {
		return GetRawdataTypeCommand.class;
	}

	@Override
	public GetRawdataTypeResponse handle(EntityManager em, GetRawdataTypeCommand command) {
		SystemPropertiesManager properties = new SystemPropertiesManagerImpl();
		properties.setEm(em);
		String type = properties.getTextProperty("netflow", FlowConfigurationDefaults.RAWDATA_TYPE.getName());
		GetRawdataTypeResponse response = new GetRawdataTypeResponse();
		response.setResult(type != null ? type : (String) FlowConfigurationDefaults.RAWDATA_TYPE.getDefaultValue());
		response.setSuccess(true);
		return response;
	}
}
