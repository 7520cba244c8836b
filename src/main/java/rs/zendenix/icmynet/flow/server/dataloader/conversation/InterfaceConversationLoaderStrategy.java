/*
 * Loads interface conversation traffic for charting. load sets top N and the sample count on the
 * request, then fetches totals through InterfaceConversationManager. It fetches per-conversation
 * samples from the manager, or from getSamplesForInitResp when the grouping contains INI, and
 * hands both lists to the base class load. The selector overrides tell the base class which field
 * suffixes form the primary and secondary series: SrcOut/DstOut against SrcIn/DstIn for out/in,
 * and Init against Resp for initiator/responder. getSamplesForInitResp picks the top N
 * conversations by total bytes, fetches their rows in time order and maps each row through
 * castResultToExporterInterfaceConversation.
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
import rs.zendenix.icmynet.manager.netflow.dataloader.conversation.InterfaceConversationManager;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.TrafficGrain;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversation;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversationG1;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversationG2;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceConversationG3;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class InterfaceConversationLoaderStrategy extends ConversationDataLoaderStrategy {
	/**
	 * One logger shared by every instance; it is also passed into the manager calls and
	 * processSampleData.
	 */
	private static Logger logger = LogManager.getLogger(InterfaceConversationLoaderStrategy.class);
	private InterfaceConversationManager manager;

	public InterfaceConversationLoaderStrategy(SmartRequest smartRequest, int mainSampleCnt, int auxSampleCnt, boolean checkEvents) {
		super(smartRequest, mainSampleCnt, auxSampleCnt, checkEvents);
	}
	
	@Override
	public void load(EntityManager em) {
		SmartRequest request = getRequest();
		
		// The top N value from the cache is written into the request before any query runs, so the
		// manager queries and setMaxResults in getSamplesForInitResp all use the same N.
		int topN=TopNValueCache.getInstance().getTopN(request);
		request.setN(topN);
		request.setSampleCount(getMainSampleCount());
		InterfaceConversationManager manager = new InterfaceConversationManager();
		manager.setEm(em);
		// Totals are fetched with a separate request built by createTotalRequest, and the original
		// request is left for the per-conversation query.
		List<CommonEntity> samplesTotal = manager.getTotalSamples(createTotalRequest(request), em, logger);
		List<CommonEntity> samples;
		 // Only the INI grouping switches to the initiator/responder queries; every other grouping
		 // uses the manager's in/out samples.
		 if (!request.getFieldSelectors().getGrouping().contains(Selector.INI)) {
			 samples = manager.getSamples(request, em, logger);
			 }
			 else {
			 samples = getSamplesForInitResp(request, em);
		 }
		// The base class turns per-conversation samples and totals into series and volumes, using
		// the selector overrides below.
		super.load(samples, samplesTotal);
	}

	protected List<CommonEntity> getSamples(SmartRequest request, EntityManager em, Logger logger) {
		return manager.getSamples(request, em, logger);
	}

	

	@Override
	public String getRelatedImage(SmartRequest req) {
		String path = null;
		// The diagram follows the same INI test as load, so the picture matches the data path
		// taken.
		if (req.getFieldSelectors().getGrouping().contains(Selector.INI)) {
			path = "interface-conversation-initiator-responder.svg";
		} else {
			path = "interface-conversation-out.in.svg";
		}
		return SVGCache.get().getSVG(path);
	}

	

	@Override
	public boolean isDoubleChart( SmartRequest req) {
		// Only the IN grouping is drawn as one chart; any other grouping, including INI, gets two.
		if (req.getFieldSelectors().getGrouping().contains(Selector.IN)) {
			return false;
		}
		return true;
	}

	@Override
	protected String[] getSampleSelectors(SmartRequest request, boolean isPrimary) {
		// The mode comes from the first entry of the first content-free selector. When it is
		// "Out", isPrimary true yields {SrcOut, DstOut} and false yields {SrcIn, DstIn}. Any other
		// value yields {Init} or {Resp}.
		if (request.getFieldSelectors().getSelectorsWithoutContent().get(0)[0].equals("Out")) {
			String[] inArray = { "SrcIn", "DstIn" };
			String[] outArray = { "SrcOut", "DstOut" };
			return isPrimary ? outArray : inArray;
		} else {
			String[] initArray = { "Init" };
			String[] repsArray = { "Resp" };
			return isPrimary ? initArray : repsArray;
		}
	}

	@Override
	protected List<String[]> getVolumeSelectors(SmartRequest request) {
		List<String[]> result = new ArrayList<String[]>();
		// Uses the same "Out" test as getSampleSelectors, and the list keeps primary first and
		// secondary second in both modes.
		if (request.getFieldSelectors().getSelectorsWithoutContent().get(0)[0].equals("Out")) {
			String[] inArray = { "SrcIn", "DstIn" };
			String[] outArray = { "SrcOut", "DstOut" };
			result.add(outArray);
			result.add(inArray);
		} else {
			String[] iniArray = { "Init" };
			String[] resArray = { "Resp" };
			result.add(iniArray);
			result.add(resArray);
		}
		return result;
	}

	@Override
	protected boolean isSourceInitiator(CommonEntity common) {
		// Defaults to true for any entity that is not G1, G2 or G3.
		boolean isSourceInitiator = true;
		// Each grain class exposes isSourceInitiator on its own type, so every grain needs its own
		// cast.
		if (common instanceof ExporterInterfaceConversationG1) {
			ExporterInterfaceConversationG1 entity = (ExporterInterfaceConversationG1) common;
			isSourceInitiator = entity.isSourceInitiator();
		} else if (common instanceof ExporterInterfaceConversationG2) {
			isSourceInitiator = ((ExporterInterfaceConversationG2) common).isSourceInitiator();
		} else if (common instanceof ExporterInterfaceConversationG3) {
			isSourceInitiator = ((ExporterInterfaceConversationG3) common).isSourceInitiator();
		}
		return isSourceInitiator;
	}

	@Override
	protected void processSamplesTotal(List<CommonEntity> samplesTotal,
			HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data,
			HashMap<String, SummaryElement> volume, SmartRequest request, DataLoaderResult result) {
		// The first call passes the primary flag true and the second passes false, and both
		// receive the full two-entry selector list.
		if (!request.getFieldSelectors().getGrouping().contains(Selector.INI)) {
			List<String[]> volumeSelectors = new ArrayList<>();
			volumeSelectors.add(new String[] { Selector.OUT.getFieldValue() });
			volumeSelectors.add(new String[] { Selector.IN.getFieldValue() });
			processSampleData(data, volume, samplesTotal, volumeSelectors.get(0), request.getFieldSelectors().getContent(),
					volumeSelectors, true, true, result.isPlusPlus(), logger);
			processSampleData(data, volume, samplesTotal, volumeSelectors.get(1), request.getFieldSelectors().getContent(),
					volumeSelectors, false, true, result.isPlusPlus(), logger);
		} else {
			ArrayList<String[]> selectors = new ArrayList<>();
			// "Init" and "Resp" match the suffixes of the bytesInit/bytesResp style fields filled
			// in by castResultToExporterInterfaceConversation.
			String[] initArray = { "Init" };
			String[] respArray = { "Resp" };
			selectors.add(initArray);
			selectors.add(respArray);
			processSampleData(data, volume, samplesTotal, new String[] { "Init" }, request.getFieldSelectors().getContent(),
					selectors, true, true, result.isPlusPlus(), logger);
			processSampleData(data, volume, samplesTotal, new String[] { "Resp" }, request.getFieldSelectors().getContent(),
					selectors, false, true, result.isPlusPlus(), logger);
		}
	}


	@Override
	protected boolean hasSecondary(SmartRequest request) {
		// Both modes have a secondary series, so this is true for every request.
		return true;
	}
	
	
	private List<CommonEntity> getSamplesForInitResp(SmartRequest request, EntityManager em) {
		ArrayList<CommonEntity> samples = new ArrayList<CommonEntity>();
		
		// Without an element no query runs, and an empty list is returned.
		if (request.getElement() == null) return samples;
		
		long start = System.currentTimeMillis();

		try {
			
			// The grain is chosen from the start of the timeframe. For example, a grain named "g2"
			// gives entity ExporterInterfaceConversationG2, one of the three names
			// castResultToExporterInterfaceConversation accepts.
			TrafficGrain grain = getGrain(em, request.getTimeframeFrom());
			logger.debug("Using grain " + grain + " and entity " + request.getEntityClassName(grain));
			String grainClass = "ExporterInterfaceConversation" + grain.getName().toUpperCase();

			String orderBy = "bytesTotal";
			
			// top N conversations by total bytes
			StringBuilder sb = new StringBuilder();
			// Each conversation key (source, destination, port, protocol, initiator flag) is
			// summed over all four direction columns. Ordering by the byte sum descending,
			// combined with setMaxResults(N), keeps the N largest.
			sb.append("SELECT e.sourceAddress, e.destinationAddress, e.portNumber, e.protocolNumber, e.isSourceInitiator, ");
			sb.append("SUM(e.bytesSrcIn + e.bytesDstIn + e.bytesSrcOut + e.bytesDstOut) AS bytesTotal, SUM(e.flowsSrcIn + e.flowsDstIn + e.flowsSrcOut + e.flowsDstOut) AS flowsTotal, SUM(e.packetsSrcIn + e.packetsDstIn + e.packetsSrcOut + e.packetsDstOut) AS packetsTotal ");
			sb.append("FROM " + grainClass + " e ");
			sb.append("WHERE e.time >= :start_time and e.time <= :end_time AND e.exporterAddress IN :exporter_address AND e.interfaceNumber = :interface_number ");
			sb.append("GROUP BY e.sourceAddress, e.destinationAddress, e.portNumber, e.protocolNumber, e.isSourceInitiator  ");
			sb.append("ORDER BY " + orderBy + " DESC ");
			List<Object[]> topList = em.createQuery(sb.toString(), Object[].class)
							.setParameter("start_time", request.getTimeframeFrom())
							.setParameter("end_time", request.getTimeframeTo())
							.setParameter("exporter_address", request.getExporterAddresses())
							.setParameter("interface_number", request.getInterfaceId())
							.setMaxResults(request.getN())
							.getResultList();

			Long queryTime =System.currentTimeMillis();
			logger.debug("Getting top conversations in" + (queryTime-start) + " msec");

			/*
			 * initiator/responder samples of the top conversations, ordered by time
			 */

			sb = new StringBuilder();

			// The column order here must match the positional reads in
			// castResultToExporterInterfaceConversation: id, addresses, port, protocol, flag and
			// time, then the bytes, packets and flows init/resp pairs.
			sb.append(
					"SELECT e.id, e.sourceAddress, e.destinationAddress, e.portNumber, e.protocolNumber, e.isSourceInitiator, e.time, ");
			// Only the In columns are used. If the source initiated, the initiator value is the
			// SrcIn column and the responder value is the DstIn column. Otherwise the two are
			// swapped.
			sb.append(
					"CASE e.isSourceInitiator WHEN true THEN e.bytesSrcIn ELSE e.bytesDstIn "
							+ "END AS bytesInit, CASE e.isSourceInitiator WHEN true THEN e.bytesDstIn ELSE e.bytesSrcIn END AS bytesResp, ");
			sb.append(
					"CASE e.isSourceInitiator WHEN true THEN e.packetsSrcIn ELSE e.packetsDstIn "
							+ "END AS packetsInit, CASE e.isSourceInitiator WHEN true THEN e.packetsDstIn ELSE e.packetsSrcIn END AS packetsResp, ");
			sb.append(
					"CASE e.isSourceInitiator WHEN true THEN e.flowsSrcIn ELSE e.flowsDstIn "
							+ "END AS flowsInit, CASE e.isSourceInitiator WHEN true THEN e.flowsDstIn ELSE e.flowsSrcIn END AS flowsResp ");
			sb.append("FROM " + grainClass + " e ");
			sb.append(
					"WHERE e.time >= :start_time and e.time <= :end_time AND  e.exporterAddress IN :exporter_address AND e.interfaceNumber = :interface_number AND (");
			// Each top conversation becomes one parenthesised AND clause on its five key values.
			// The clauses are joined by OR, so two top rows give "((…) OR (…))".
			for(Object[] o: topList) {
				sb.append("(");
				// Addresses go in as quoted literals, while port, protocol and flag are written
				// unquoted.
				sb.append("e.sourceAddress = '" + o[0] + "'");
				sb.append(" AND e.destinationAddress = '" + o[1] + "'");
				sb.append(" AND e.portNumber = " + o[2]);
				sb.append(" AND e.protocolNumber = " + o[3]);
				sb.append(" AND e.isSourceInitiator = " + o[4]);
				sb.append(")");
				// The OR is left off after the element that indexOf places last in the list.
				if((topList.indexOf(o)!= (topList.size() -1)) ) {
					sb.append(" OR ");
				}
			}
			
			// Ascending time order makes the returned samples chronological for every
			// conversation.
			sb.append(") ORDER BY e.time asc");
			List<Object[]> resultList = em.createQuery(sb.toString(),Object[].class)
					.setParameter("start_time", request.getTimeframeFrom())
					.setParameter("end_time", request.getTimeframeTo())
					.setParameter("exporter_address",request.getExporterAddresses())
					.setParameter("interface_number", request.getInterfaceId())
					.getResultList();
			
			queryTime= System.currentTimeMillis();
			logger.debug("Getting top conversations in" + (queryTime-start) + " msec");

			// A row that fails to convert is logged and skipped, and the other rows are kept.
			for (Object[] o : resultList) {
				try {
				samples.add(castResultToExporterInterfaceConversation(o, grain));
				}catch (Exception e) {
					logger.error(e);
				}
			}
		} catch (Exception e) {
			// A query failure is logged, and whatever samples were collected so far are returned.
			logger.error("Error querying sample data", e);
		}
		
		logger.debug("Loaded " + samples.size() + " samples in " + (System.currentTimeMillis()-start) + " msec");
		
		return samples;
		
	}
	
	/**
	 * The entity class is picked by the grain name "g1", "g2" or "g3", and any other name throws.
	 * Fields are then assigned from result by position with casts. A failure there is printed, and
	 * the partly filled entity is still returned.
	 */
	public ExporterInterfaceConversation castResultToExporterInterfaceConversation(Object[] result, TrafficGrain grain) throws Exception {
		Object o;
		switch (grain.getName()) {
		case "g1":
			o = new ExporterInterfaceConversationG1();
			break;
		case "g2":
			o = new ExporterInterfaceConversationG2();
			break;
		case "g3":
			o = new ExporterInterfaceConversationG3();
			break;
		default: throw new Exception("Unknow grain");
		}
		try {
			int i = 0;
			((ExporterInterfaceConversation) o).setId((Long) result[i++]);
			((ExporterInterfaceConversation) o).setSourceAddress((IPAddress) result[i++]);
			((ExporterInterfaceConversation) o).setDestinationAddress((IPAddress) result[i++]);
			((ExporterInterfaceConversation) o).setPortNumber((Integer) result[i++]);
			((ExporterInterfaceConversation) o).setProtocolNumber((Integer) result[i++]);
			((ExporterInterfaceConversation) o).setIsSourceInitiator((Boolean) result[i++]);
			((ExporterInterfaceConversation) o).setTime((Date) result[i++]);
			((ExporterInterfaceConversation) o).setBytesInit((Long) result[i++]);
			((ExporterInterfaceConversation) o).setBytesResp((Long) result[i++]);
			((ExporterInterfaceConversation) o).setPacketsInit((Long) result[i++]);
			((ExporterInterfaceConversation) o).setPacketsResp((Long) result[i++]);
			((ExporterInterfaceConversation) o).setFlowsInit((Long) result[i++]);
			((ExporterInterfaceConversation) o).setFlowsResp((Long) result[i++]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (ExporterInterfaceConversation)o;
	}

}
