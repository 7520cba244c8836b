/*
 * Response for RemoveExporterNatureCommand; it adds no fields beyond its serialVersionUID.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class RemoveExporterNatureResponse extends Response {

    private static final long serialVersionUID = 1L;

}
