/*
 * Serves a CSV export command. It builds a readable download name and a hashed, randomised path in
 * the system temp folder. It then streams the rows from RawFilesReader into a FlowCSVExport and
 * registers the finished file with ExportServlet. The response reports success only when the
 * reader left no message, and any exception becomes a generic failure response.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.commands.FlowExportCSVCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowExportCSVResponse;
import rs.zendenix.icmynet.flow.server.ExportServlet;
import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowExportCSVHandler implements CommandHandler<FlowExportCSVCommand, FlowExportCSVResponse> {
	private Logger logger = LogManager.getLogger(FlowExportCSVHandler.class);

	public Class<FlowExportCSVCommand> getCommandClass() {
		return FlowExportCSVCommand.class;
	}

	@Override
	public FlowExportCSVResponse handle(FlowExportCSVCommand cmd) {
		FlowExportCSVResponse response = new FlowExportCSVResponse();
		try {
			// make unique filename and iterate to create file
			String tmpdir = System.getProperty("java.io.tmpdir");
			// Index 0 is the readable name given to the download, and index 1 is the hashed name
			// used on disk. A random suffix gives each request its own path.
			String[] filename = generateUniqueFileName(cmd.getFileInfoList());
			// With two requests for the same files the hash is the same, but the UUID suffix still
			// gives each request its own path.
			String fullPath = tmpdir + "/" + filename[1] + "_" + UUID.randomUUID().toString();
			logger.debug("Generated unique filename: " + filename[1]);

			// create export file
			String orderBy = null;
			SortDirection dir = null;
			HashMap<String, SortDirection> map = cmd.getOrderByMap();
			// The export header marks one sort column, so when the map has several entries, the
			// one its iteration visits last wins.
			if (map != null && (map.size() > 0)) {
				for (Map.Entry<String, SortDirection> element : map.entrySet()) {
					orderBy = element.getKey();
					dir = element.getValue();
				}
			}

			FlowCSVExport export = new FlowCSVExport();
			export.setParams(orderBy, dir, cmd.getGroupBy(), cmd.getFilterByMap());
			export.setLanguage(cmd.getLanguage());
			// open must come after setParams and setLanguage, because the header is built from
			// them.
			export.open(fullPath);
			// read all files and add to export file
			RawFilesReader rawReader = new RawFilesReader(cmd.getKey(), cmd.getFileInfoList(), export.getTableConfiguration(), 1000);
			rawReader.setParams(cmd.getOrderByMap(), cmd.getGroupBy(), cmd.getFilterByMap());
			rawReader.open();
			// The first result comes from request() and later ones from next() while hasNext()
			// holds, and each is written as it arrives.
			export.addFlowElements(rawReader.request());

			while (rawReader.hasNext()) {
				export.addFlowElements(rawReader.next());
			}

			// The reader and the file are closed before the file is registered for download.
			rawReader.close();
			export.finish();

			// create response
			response.setMessage(rawReader.getMesssage());
			response.setFileid(ExportServlet.registerGeneratedFile(filename[0], fullPath));
			// A message from the reader marks the export as failed, though the file is still
			// registered.
			response.setSuccess(response.getMessage() == null);
		} catch(Exception e) {
			logger.fatal("CSV export error", e);
			response.setMessage("CSV export error");
			response.setSuccess(false);
		}
		return response;
	}

	/**
	 * Drops the last four characters of the first name, and of the last name when there are
	 * several. So "first.bin" and "last.bin" give "first_to_last.csv". The disk name is the MD5 of
	 * that string as hex without leading zeros, and the readable name is used instead if MD5 is
	 * unavailable. An empty list throws.
	 */
	public static String[] generateUniqueFileName(List<FileInfo> list) {
		// to human readable filename append .csv
		String fname = list.get(0).getName();
		fname = fname.substring(0, fname.length()-4);
		if(list.size()>1) {
			fname = fname + "_to_" + list.get(list.size()-1).getName();
			fname = fname.substring(0, fname.length()-4);
		}
		fname = fname + ".csv";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(fname.getBytes());
			return new String[]{fname, new BigInteger(1, md5.digest()).toString(16)};
		} catch (NoSuchAlgorithmException e) {
			return new String[]{fname, fname};
		}
	}
}
