/*
 * Loads exporter conversation samples and totals for a request and hands both to the shared
 * conversation loader, in either a plain source/destination view or an initiator/responder view.
 * When the request groups by initiator, samples come from a two-step query here instead of the
 * manager. That query first finds the top N conversations by total bytes, then reads every time
 * row of those conversations with its counters reordered by which side initiated. The hooks below
 * derive selectors, chart image and the secondary series from the request's grouping and its first
 * selector.
 */
package rs.zendenix.icmynet.flow.server.dataloader.conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.ui.common.SampleDataCategory;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderResult;
import rs.zendenix.icmynet.flow.server.dataloader.SVGCache;
import rs.zendenix.icmynet.flow.server.dataloader.TopNValueCache;
import rs.zendenix.icmynet.manager.netflow.dataloader.conversation.ExporterConversationManager;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.TrafficGrain;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceConversation;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceConversationG1;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceConversationG2;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceConversationG3;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG1;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class ExporterConversationLoaderStrategy extends ConversationDataLoaderStrategy {

	private static Logger logger = LogManager.getLogger(ExporterConversationLoaderStrategy.class);
	private ExporterConversationManager manager;

	public ExporterConversationLoaderStrategy(SmartRequest smartRequest, int mainSampleCnt, int auxSampleCnt, boolean checkEvents) {
		super(smartRequest, mainSampleCnt, auxSampleCnt, checkEvents);
	}

	@Override
	public void load(EntityManager em) {

		SmartRequest request = getRequest();

		// Top-N and sample count are written into the request itself, so getSamplesForInitResp
		// later reads N from it as its row limit.
		int topN = TopNValueCache.getInstance().getTopN(request);
		request.setN(topN);
		request.setSampleCount(getMainSampleCount());

		ExporterConversationManager manager = new ExporterConversationManager();
		manager.setEm(em);

		List<CommonEntity> samplesTotal = manager.getTotalSamples(createTotalRequest(request), em, logger);
		List<CommonEntity> samples;
		// Grouping by INI switches to the initiator/responder query in this class; any other
		// grouping uses the manager's samples.
		if (!request.getFieldSelectors().getGrouping().contains(Selector.INI)) samples = manager.getSamples(request, em, logger);
		else samples = getSamplesForInitResp(request, em);

		super.load(samples, samplesTotal);

	}

	protected List<CommonEntity> getSamples(SmartRequest request, EntityManager em, Logger logger) {

		return manager.getSamples(request, em, logger);
	}

	@Override
	public String getRelatedImage(SmartRequest req) {
		String path = null;

		if (isDoubleChart(req))
			path = "exporter-conversation-initiator-responder.svg";
		else
			path = "exporter-conversation-total.svg";

		return SVGCache.get().getSVG(path);
	}

	@Override
	public boolean isDoubleChart(SmartRequest req) {
		// TOTAL grouping gives one combined chart and the total image; every other grouping gives
		// two charts, initiator and responder.
		if (req.getFieldSelectors().getGrouping().contains(Selector.TOTAL)) return false;
		return true;
	}

	@Override
	protected String[] getSampleSelectors(SmartRequest request, boolean isPrimary) {
		List<String[]> list = request.getFieldSelectors().getSelectorsWithoutContent();

		// No selectors yields null. Several selectors mean an initiator/responder split, with
		// primary reading Init and secondary reading Resp; a single selector reads Src and Dst
		// together in one series.
		if (list == null || list.isEmpty()) return null;
		if (list.size() > 1) {
			String[] srcArray = { "Init" };
			String[] dstArray = { "Resp" };
			return (isPrimary ? srcArray : dstArray);
		} else {
			String[] total = { "Src", "Dst" };
			return total;
		}
	}

	@Override
	protected List<String[]> getVolumeSelectors(SmartRequest request) {
		ArrayList<String[]> result = new ArrayList<>();

		// Needs at least one selector, as get(0) is read unguarded. A first selector of Total sums
		// Src and Dst as one volume entry; otherwise Init and Resp are two entries.
		if (request.getFieldSelectors().getSelectorsWithoutContent().get(0)[0].equals("Total")) {
			String[] totalArray = { "Src", "Dst" };
			result.add(totalArray);
		} else {
			String[] initArray = { "Init" };
			String[] respArray = { "Resp" };
			result.add(initArray);
			result.add(respArray);
		}

		return result;
	}

	@Override
	protected boolean isSourceInitiator(CommonEntity common) {
		boolean isSourceInitiator = true;

		// Only ExporterDeviceConversationG1 carries the flag; total rows and any other type count
		// as source-initiated.
		if ((Object) common instanceof ExporterDeviceConversationG1) {
			ExporterDeviceConversationG1 entity = (ExporterDeviceConversationG1) (Object) common;
			isSourceInitiator = entity.isSourceInitiator();

		} else if ((Object) common instanceof ExporterDeviceTotalG1) {

			/*
			 * for exporter total toplist we do not have isSourseIniciator
			 */

		}
		return isSourceInitiator;
	}

	@Override
	protected void processSamplesTotal(List<CommonEntity> samplesTotal, HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data, HashMap<String, SummaryElement> volume, SmartRequest request, DataLoaderResult result) {
		if (isDoubleChart(request)) {
			// Initiator rows feed the primary series and responder rows the secondary one, each
			// also counted into volume by the Init/Resp selectors.
			processSampleData(data, volume, samplesTotal, new String[] { "Init" }, request.getFieldSelectors().getContent(), getVolumeSelectors(request), true, true, result.isPlusPlus(), logger);
			processSampleData(data, volume, samplesTotal, new String[] { "Resp" }, request.getFieldSelectors().getContent(), getVolumeSelectors(request), false, true, result.isPlusPlus(), logger);
		} else {
			// The combined view makes a single primary pass with empty sample and volume
			// selectors.
			processSampleData(data, volume, samplesTotal, new String[] {}, request.getFieldSelectors().getContent(), new ArrayList<String[]>(), true, true, result.isPlusPlus(), logger);
		}
	}

	@Override
	protected boolean hasSecondary(SmartRequest request) {

		// Matches getVolumeSelectors: a first selector of Total means no secondary series.
		if (request.getFieldSelectors().getSelectorsWithoutContent().get(0)[0].equals("Total")) {
			return false;
		}
		return true;

	}

	private List<CommonEntity> getSamplesForInitResp(SmartRequest request, EntityManager em) {

		ArrayList<CommonEntity> samples = new ArrayList<>();

		// With no element there is nothing to query, so an empty list is returned.
		if (request.getElement() == null) {
			return samples;
		}

		long start = System.currentTimeMillis();

		try {

			TrafficGrain grain = getGrain(em, request.getTimeframeFrom());
			logger.debug("Using grain " + grain + " and entity " + request.getEntityClassName(grain));
			// The entity name follows the grain, e.g. grain g1 gives ExporterDeviceConversationG1,
			// matching the classes castResultToExporterDeviceConversation builds.
			String grainClass = "ExporterDeviceConversation" + grain.getName().toUpperCase();
			String orderBy = "bytesTotal";

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT e.sourceAddress, e.destinationAddress, e.portNumber, e.protocolNumber,   ");
			// Step one ranks conversations, keyed by source, destination, port and protocol, by
			// bytes summed over both directions within the timeframe and exporters; setMaxResults
			// below keeps the top N.
			sb.append("SUM(e.bytesSrc + e.bytesDst) AS bytesTotal, SUM(e.flowsSrc + e.flowsDst) AS flowsTotal, SUM(e.packetsSrc + e.packetsDst) AS packetsTotal ");
			sb.append("FROM " + grainClass + " e ");
			sb.append("WHERE e.time >= :start_time AND e.time <= :end_time AND e.exporterAddress IN :exporter_address ");
			sb.append("GROUP BY e.sourceAddress, e.destinationAddress, e.portNumber, e.protocolNumber ");
			sb.append("ORDER BY " + orderBy + " DESC ");

			List<Object[]> topList = em.createQuery(sb.toString(), Object[].class).setParameter("start_time", request.getTimeframeFrom()).setParameter("end_time", request.getTimeframeTo()).setParameter("exporter_address", request.getExporterAddresses()).setMaxResults(request.getN()).getResultList();

			Long queryTime = System.currentTimeMillis();

			logger.debug("Getting top conversations in" + (queryTime - start) + " msec");

			sb = new StringBuilder();
			sb.append("SELECT e.id, e.sourceAddress, e.destinationAddress, e.portNumber, e.protocolNumber, e.isSourceInitiator, e.time, ");
			// Step two re-reads every row of those conversations and swaps each Src/Dst pair when
			// the source did not initiate, e.g. bytesSrc 100 and bytesDst 40 with
			// isSourceInitiator false give bytesInit 40 and bytesResp 100.
			sb.append("CASE e.isSourceInitiator WHEN true THEN e.bytesSrc ELSE e.bytesDst END AS bytesInit, CASE e.isSourceInitiator WHEN true THEN e.bytesDst ELSE e.bytesSrc END AS bytesResp, ");
			sb.append("CASE e.isSourceInitiator WHEN true THEN e.packetsSrc ELSE e.packetsDst END AS packetsInit, CASE e.isSourceInitiator WHEN true THEN e.packetsDst ELSE e.packetsSrc END AS packetsResp, ");
			sb.append("CASE e.isSourceInitiator WHEN true THEN e.flowsSrc ELSE e.flowsDst END AS flowsInit, CASE e.isSourceInitiator WHEN true THEN e.flowsDst ELSE e.flowsSrc END AS flowsResp ");
			sb.append("FROM " + grainClass + " e ");
			sb.append("WHERE e.time >= :start_time AND e.time <= :end_time AND e.exporterAddress IN :exporter_address AND (");

			// one OR-ed condition per top conversation
			for (Object[] o : topList) {
				sb.append("(");
				sb.append("e.sourceAddress = '" + o[0] + "'");
				sb.append(" AND e.destinationAddress = '" + o[1] + "'");
				sb.append(" AND e.portNumber = " + o[2]);

				sb.append(" AND e.protocolNumber = " + o[3]);

				sb.append(")");

				// No OR follows the last group, so three conversations give (a) OR (b) OR (c)
				// inside the enclosing parentheses.
				if (topList.indexOf(o) != topList.size() - 1) {
					sb.append(" OR ");
				}

			}

			// Rows come back in time order, so each conversation's samples are chronological for
			// the series built from them.
			sb.append(") ORDER BY e.time asc");

			List<Object[]> resultList = em.createQuery(sb.toString(), Object[].class).setParameter("start_time", request.getTimeframeFrom()).setParameter("end_time", request.getTimeframeTo()).setParameter("exporter_address", request.getExporterAddresses()).getResultList();

			queryTime = System.currentTimeMillis();

			logger.debug("Getting top conversations in" + (queryTime - start) + " msec");

			for (Object[] o : resultList) {

				// A row that fails to convert is logged and skipped; the rest are still returned.
				try {
					((ArrayList) samples).add(castResultToExporterDeviceConversation(o, grain));
				} catch (Exception e) {
					logger.error(e);
				}

			}

		} catch (Exception e) {
			// Any failure in the queries is logged, and the samples gathered so far, possibly
			// none, are returned.
			logger.error("Error querying sample data", e);
		}

		logger.debug("Loaded " + samples.size() + " samples in " + (System.currentTimeMillis() - start) + " msec");
		return samples;
	}

	public ExporterDeviceConversation castResultToExporterDeviceConversation(Object[] result, TrafficGrain grain) throws Exception {

		ExporterDeviceConversation o;

		// The grain name picks the entity class; names other than g1, g2 and g3 throw before any
		// field is read.
		switch (grain.getName()) {
		case "g1":
			o = new ExporterDeviceConversationG1();
			break;
		case "g2":
			o = new ExporterDeviceConversationG2();
			break;
		case "g3":
			o = new ExporterDeviceConversationG3();
			break;
		default:
			throw new Exception("Unknow grain");
		}

		try {

			// i walks the columns in the order of the step-two SELECT: id, addresses, port,
			// protocol, initiator flag, time, then the init/resp bytes, packets and flows, so the
			// two must change together.
			int i = 0;

			o.setId((Long) result[i++]);
			o.setSourceAddress((IPAddress) result[i++]);
			o.setDestinationAddress((IPAddress) result[i++]);
			o.setPortNumber((Integer) result[i++]);
			o.setProtocolNumber((Integer) result[i++]);
			o.setIsSourceInitiator((Boolean) result[i++]);
			o.setTime((Date) result[i++]);
			o.setBytesInit((Long) result[i++]);
			o.setBytesResp((Long) result[i++]);
			o.setPacketsInit((Long) result[i++]);
			o.setPacketsResp((Long) result[i++]);
			o.setFlowsInit((Long) result[i++]);
			o.setFlowsResp((Long) result[i++]);

		} catch (Exception e) {
			// A failed cast is printed, and the object is returned with the fields set up to that
			// column.
			e.printStackTrace();
		}

		return o;
	}
}
