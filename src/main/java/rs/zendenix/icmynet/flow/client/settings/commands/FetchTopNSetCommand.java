/*
 * Runs FlowTopNGetCommand through Framework and, in its reply callback, fills the table model and
 * then passes the result on to the caller's response. execute returns before either happens, so
 * the model is filled only once the reply arrives.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.model.TableRequest;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.Command;
import rs.zendenix.icmynet.view.framework.client.service.MultiExecuteCommand;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Fills a Top-N table with the module's Top-N rules when the framework runs it: the custom rules,
 * then the default one, for the table's requested page.
 */
public class FetchTopNSetCommand extends Command {

	private final SecureSession session;
	private final TableRequest<Configuration> request;
	private final TableModel<Configuration> model;

	public FetchTopNSetCommand(SecureSession session, TableRequest<Configuration> request, TableModel<Configuration> model) {
		this.session = session;
		this.request = request;
		this.model = model;
	}

	@Override
	public void execute(final ServiceResponse<MultiExecuteCommand.Response> response) {
		Framework.execute(new FlowTopNGetCommand(session), new ServiceResponse<FlowTopNGetResponse>() {
			@Override
			public void onResponse(FlowTopNGetResponse result) {
				// A new list leaves the result's custom rule list unchanged when the default rule
				// is appended; three custom rules give four rows, with the default one last.
				List<Configuration> data = new ArrayList<Configuration>(result.getCustomConfig());
				data.add(result.getDefaultConfig());
				// The row count is the full number of rules, and the whole list goes with the
				// requested range; the example above gives 4 rows.
				model.setResponse(new Response<Configuration>(request.getRequest().getRange(), data.size(), data));
				response.onResponse(new MultiExecuteCommand.Response(result, null));
			}
		});
	}
}
