package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 *         Command for retrieving interfaces for the selected exporter.
 */
public class GetInterfacesForExporterCommand extends Command<GetInterfacesForExporterResponse> {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setExporterId is called. Neither constructor assigns it.
	 */
	private Long exporterId;

	/**
	 * Default constructor
	 */
	public GetInterfacesForExporterCommand() {
	}
	/**
	 * Constructor
	 * @param secureSession
	 */
	public GetInterfacesForExporterCommand(SecureSession secureSession) {
		// The session is handed to the base Command. The no-argument constructor leaves it to the
		// base default.
		super(secureSession);
	}
	/**
	 * @return exporterId
	 */
	public Long getExporterId() {
		return exporterId;
	}
	/**
	 * @param exporterId
	 */
	public void setExporterId(Long exporterId) {
		this.exporterId = exporterId;
	}
}
