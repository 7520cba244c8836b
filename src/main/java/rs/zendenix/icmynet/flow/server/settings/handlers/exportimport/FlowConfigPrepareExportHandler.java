/*
 * Prepares a configuration export for download. It builds the export XML by calling
 * FlowExportImportHandler directly, writes it as UTF-8 to a file in the system temp directory, and
 * registers that file with ExportServlet, returning the id it gives back. The name offered for
 * download and the name on disk differ, and generateUniqueFileName supplies both.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers.exportimport;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowConfigPrepareExportCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowConfigPrepareExportResponse;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowExportImportCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowExportImportResponse;
import rs.zendenix.icmynet.flow.server.ExportServlet;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowConfigPrepareExportHandler
		implements CommandHandler<FlowConfigPrepareExportCommand, FlowConfigPrepareExportResponse> {

	private Logger logger = LogManager.getLogger(FlowConfigPrepareExportHandler.class);

	@Override
	public Class<FlowConfigPrepareExportCommand> getCommandClass() {
		return FlowConfigPrepareExportCommand.class;
	}

	@Override
	public FlowConfigPrepareExportResponse handle(FlowConfigPrepareExportCommand command) {
		FlowConfigPrepareExportResponse response = new FlowConfigPrepareExportResponse();
		BufferedWriter writer = null;
		try {
			String xml = generateXmlContent();
			String tmpdir = System.getProperty("java.io.tmpdir");
			// filename[0] is the display name registered with ExportServlet, and filename[1] is
			// its MD5 hex form. The random UUID suffix keeps two exports made in the same second
			// from sharing one temp file.
			String[] filename = generateUniqueFileName();

			String fullPath = tmpdir + "/" + filename[1] + "_" + UUID.randomUUID().toString();
			logger.debug("Generated unique filename: " + filename[1]);
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullPath), "UTF-8"));
			writer.write(xml);
			writer.flush();
			response.setFileid(ExportServlet.registerGeneratedFile(filename[0], fullPath));
			response.setSuccess(true);
		} catch (Exception e) {
			// Any failure, including one raised from generateXmlContent, ends here with its
			// localized message. The writer is still closed below, and errors from closing it are
			// ignored.
			response.setSuccess(false);
			response.setMessage(e.getLocalizedMessage());
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
				}
		}

		return response;
	}

	private String generateXmlContent() throws Exception {
		// Runs an EXPORT command on the "netflow" session through a new FlowExportImportHandler
		// and turns an unsuccessful response into an exception carrying that response's message.
		FlowExportImportCommand cmd = new FlowExportImportCommand(Framework.getSession("netflow"),
					FlowExportImportCommand.COMMAND_TYPE.EXPORT);
			FlowExportImportResponse response = (new FlowExportImportHandler()).handle(cmd);
			if (!response.isSuccess()) {
				throw new Exception(response.getMessage());
			} else {
				return response.getContent();
			}
	}

	private String[] generateUniqueFileName() {
		// The display name is "netflow6.1_" plus the current time as yyyy-MM-dd_HH-mm-ss plus
		// ".xml". BigInteger(1, ...) reads the digest as positive, and toString(16) drops leading
		// zeros, so the hex name can be shorter than 32 characters. Without MD5, both entries are
		// the plain name.
		String fname = "netflow6.1_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".xml";
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(fname.getBytes());
			return new String[] { fname, (new BigInteger(1, md5.digest())).toString(16) };
		} catch (NoSuchAlgorithmException e) {
			return new String[] { fname, fname };
		}
	}

}
