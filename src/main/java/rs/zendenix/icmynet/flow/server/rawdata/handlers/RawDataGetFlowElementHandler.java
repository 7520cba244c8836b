/*
 * Serves paging requests for raw flow data by sending each command to a RawFilesReader kept in the
 * shared RawFilesManager map under the command's key. OPEN builds a new reader and closes any
 * earlier one stored under the same key. NEXT, PREV, FIRST, REFRESH and REQUEST look the reader up
 * and return a reopen message when it is gone, and CLOSE removes it and closes it. Each paging
 * call copies the same five values from the reader into the response. The constructor also listens
 * to garbage collector notifications to keep a static count of back-to-back old generation
 * collections.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataGetFlowElementCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataGetFlowElementResponse;
import rs.zendenix.icmynet.flow.server.rawdata.RawColumnDescriptor;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class RawDataGetFlowElementHandler implements
		CommandHandler<RawDataGetFlowElementCommand, RawDataGetFlowElementResponse> {

	/**
	 * Column layout read once when the handler is built and passed to every reader this handler
	 * opens.
	 */
	private ArrayList<RawColumnDescriptor> columnList;

	private Logger logger = LogManager
			.getLogger(RawDataGetFlowElementHandler.class);

	/**
	 * Number of PS MarkSweep collections seen since the last PS Scavenge collection, which resets
	 * it to 0; for example, three full collections with no young collection between them leave it
	 * at 3. It is static, so every handler instance shares it, and other code reads it through
	 * getConsecutiveCallOfMajorGC.
	 */
	private static int consecutiveCallOfMajorGC = 0;

	public Class<RawDataGetFlowElementCommand> getCommandClass() {
		return RawDataGetFlowElementCommand.class;
	}

	public RawDataGetFlowElementHandler() {
		// get columns configuration
		RawTableConfiguration rtc = new RawTableConfiguration();
		columnList = rtc.getTableConfiguration();

		List<GarbageCollectorMXBean> gcBeans = ManagementFactory
				.getGarbageCollectorMXBeans();

		// Only the two parallel collector beans get a listener; under any other collector neither
		// name matches and the counter stays at 0.
		for (final GarbageCollectorMXBean gcBean : gcBeans) {
			NotificationListener listener = null;
			if (gcBean.getName().equals("PS Scavenge")) {
				listener = new NotificationListener() {
					public void handleNotification(Notification notification,
							Object handback) {
						// A bean can emit other notification types, so only garbage collection
						// notifications change the counter.
						if (notification.getType().equals(
								"com.sun.management.gc.notification")) {
							consecutiveCallOfMajorGC = 0;
						}
					}
				};
			} else if (gcBean.getName().equals("PS MarkSweep")) {
				listener = new NotificationListener() {
					public void handleNotification(Notification notification,
							Object handback) {
						if (notification.getType().equals(
								"com.sun.management.gc.notification")) {
							consecutiveCallOfMajorGC++;
						}
					}
				};
			}

			// The cast relies on the platform collector beans also being notification emitters; no
			// filter is given, so every notification reaches the listener.
			if (listener != null)
				((NotificationEmitter) gcBean).addNotificationListener(
						listener, null, null);
		}
	}

	@Override
	public RawDataGetFlowElementResponse handle(
			RawDataGetFlowElementCommand cmd) {
		RawDataGetFlowElementResponse response = new RawDataGetFlowElementResponse();

		switch (cmd.getRawFilesCommandType()) {
		case OPEN:
			open(response, cmd);
			break;
		case NEXT:
			next(response, cmd.getKey());
			break;
		case PREV:
			prev(response, cmd.getKey());
			break;
		case FIRST:
			first(response, cmd.getKey());
			break;
		case REQUEST:
			request(response, cmd);
			break;
		case REFRESH:
			refresh(response, cmd);
			break;
		case CLOSE:
			close(cmd.getKey(), cmd.getCalledBy());
			break;
		default:
			break;
		}

		// Success means nothing set an error message; CLOSE and unknown command types never set
		// one, so they always report success.
		response.setSuccess(response.getErrorMessage() == null);

		return response;
	}

	private void open(RawDataGetFlowElementResponse response,
			RawDataGetFlowElementCommand cmd) {
		RawFilesReaderUtil.loadFolders();
		// open RawFileReader for given filters, groups, sorters, page and rows
		// per page
		String key = cmd.getKey();
		RawFilesReader rfr = RawFilesManager.get().getRawFilesReaders().get(key);
		// A reader left under the same key is closed before it is replaced, so its files are not
		// left open.
		if (rfr != null) {
			rfr.close();
		}
		rfr = new RawFilesReader(key, cmd.getFiles(), columnList, cmd.getPageSize());
		// The reader is put in the map before setParams and open run, so CLOSE and the idle sweep
		// can find it from this point on.
		RawFilesManager.get().getRawFilesReaders().put(key, rfr);
		rfr.setParams(cmd.getOrderByMap(), cmd.getSingleGroupBy(),
				cmd.getFilterByMap());
		rfr.open();
		// The first next call returns the first page, and the paging flags and page number are
		// read after it so they describe that page.
		response.setFlowList(rfr.next());
		response.setHasNext(rfr.hasNext());
		response.setHasPrev(rfr.hasPrev());
		response.setCurrentPage(rfr.getCurrentPage());
		response.setErrorMessage(rfr.getMesssage());
	}

	private void next(RawDataGetFlowElementResponse response, String key) {
		RawFilesReader rfr = RawFilesManager.get().getRawFilesReaders().get(key);
		// A missing reader means it was removed by CLOSE, by a session cleanup or by the idle
		// sweep in RawFilesManager, so the client is told to reopen instead of getting an
		// exception.
		if (rfr == null) {
			response.setErrorMessage("Due to long inactivity, all opened files were closed. You have to reopen it.");
			return;
		}
		response.setFlowList(rfr.next());
		response.setHasNext(rfr.hasNext());
		response.setHasPrev(rfr.hasPrev());
		response.setCurrentPage(rfr.getCurrentPage());
		response.setErrorMessage(rfr.getMesssage());
	}

	private void prev(RawDataGetFlowElementResponse response, String key) {
		RawFilesReader rfr = RawFilesManager.get().getRawFilesReaders().get(key);
		if (rfr == null) {
			response.setErrorMessage("Due to long inactivity, all opened files were closed. You have to reopen it.");
			return;
		}
		response.setFlowList(rfr.prev());
		response.setHasNext(rfr.hasNext());
		response.setHasPrev(rfr.hasPrev());
		response.setCurrentPage(rfr.getCurrentPage());
		response.setErrorMessage(rfr.getMesssage());
	}

	private void first(RawDataGetFlowElementResponse response, String key) {
		RawFilesReader rfr = RawFilesManager.get().getRawFilesReaders().get(key);
		if (rfr == null) {
			response.setErrorMessage("Due to long inactivity, all opened files were closed. You have to reopen it.");
			return;
		}
		response.setFlowList(rfr.first());
		response.setHasNext(rfr.hasNext());
		response.setHasPrev(rfr.hasPrev());
		response.setCurrentPage(rfr.getCurrentPage());
		response.setErrorMessage(rfr.getMesssage());
	}

	private void refresh(RawDataGetFlowElementResponse response,
			RawDataGetFlowElementCommand cmd) {
		RawFilesReader rfr = RawFilesManager.get().getRawFilesReaders().get(cmd.getKey());
		if (rfr == null) {
			response.setErrorMessage("Due to long inactivity, all opened files were closed. You have to reopen it.");
			return;
		}
		// Refresh changes only the display options before reading again; ordering, grouping and
		// filters stay as they were last set.
		rfr.setShowNames(cmd.isShowNames());
		rfr.setBidirectional(cmd.isBidirectional());
		response.setFlowList(rfr.refresh());
		response.setHasNext(rfr.hasNext());
		response.setHasPrev(rfr.hasPrev());
		response.setCurrentPage(rfr.getCurrentPage());
		response.setErrorMessage(rfr.getMesssage());
	}

	private void request(RawDataGetFlowElementResponse response,
			RawDataGetFlowElementCommand cmd) {
		RawFilesReader rfr = RawFilesManager.get().getRawFilesReaders().get(cmd.getKey());
		if (rfr == null) {
			response.setErrorMessage("Due to long inactivity, all opened files were closed. You have to reopen it.");
			return;
		}
		// Unlike refresh, request also replaces the ordering, grouping and filters before reading
		// again.
		rfr.setParams(cmd.getOrderByMap(), cmd.getSingleGroupBy(),
				cmd.getFilterByMap());
		rfr.setShowNames(cmd.isShowNames());
		rfr.setBidirectional(cmd.isBidirectional());
		response.setFlowList(rfr.request());
		response.setHasNext(rfr.hasNext());
		response.setHasPrev(rfr.hasPrev());
		response.setCurrentPage(rfr.getCurrentPage());
		response.setErrorMessage(rfr.getMesssage());
	}

	private void close(String key, String calledBy) {
		logger.debug("Close opened Raw files on server, called by: " + calledBy);
		// Removing the entry first means later commands with this key get the reopen message; a
		// key with no reader is ignored.
		RawFilesReader rfr = RawFilesManager.get().getRawFilesReaders().remove(
				key);
		if (rfr != null) {
			rfr.close();
		}
	}

	/**
	 * Lets other code check how many full collections have run in a row.
	 */
	public static int getConsecutiveCallOfMajorGC() {
		return consecutiveCallOfMajorGC;
	}

}
