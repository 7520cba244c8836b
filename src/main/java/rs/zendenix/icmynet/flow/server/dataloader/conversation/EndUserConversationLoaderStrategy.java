/*
 * Loads end-user conversation samples and their totals for a request and hands both lists to the
 * shared conversation loader, which turns them into chart data. The hooks here supply fixed source
 * and destination selectors, the chart image and how a row's initiator side is read. The chart is
 * always single and a secondary series is always reported.
 */
package rs.zendenix.icmynet.flow.server.dataloader.conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.common.SampleDataCategory;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderResult;
import rs.zendenix.icmynet.flow.server.dataloader.SVGCache;
import rs.zendenix.icmynet.flow.server.dataloader.TopNValueCache;
import rs.zendenix.icmynet.manager.netflow.dataloader.conversation.UserConversationManager;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingConversationG1;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class EndUserConversationLoaderStrategy extends ConversationDataLoaderStrategy {

	private static Logger logger = LogManager.getLogger(EndUserConversationLoaderStrategy.class);
	private UserConversationManager manager;

	public EndUserConversationLoaderStrategy(SmartRequest smartRequest, int mainSampleCnt, int auxSampleCnt, boolean checkEvents) {
		super(smartRequest, mainSampleCnt, auxSampleCnt, checkEvents);
	}

	@Override
	public void load(EntityManager em) {

		SmartRequest request = getRequest();

		// The request is changed in place: its top-N comes from the cache and its sample count
		// from the main count, so both queries below and the later hooks see these values.
		int topN = TopNValueCache.getInstance().getTopN(request);
		request.setN(topN);
		request.setSampleCount(getMainSampleCount());

		UserConversationManager manager = new UserConversationManager();
		manager.setEm(em);

		List<CommonEntity> samples = manager.getSamples(request, em, logger);
		// Totals use a separate request built from this one; both lists go to the base class,
		// which drives the processing hooks below.
		List<CommonEntity> samplesTotal = manager.getTotalSamples(createTotalRequest(request), em, logger);

		super.load(samples, samplesTotal);

	}

	protected List<CommonEntity> getResult(SmartRequest request, EntityManager em, Logger logger) {
		return manager.getSamples(request, em, logger);
	}

	@Override
	public String getRelatedImage(SmartRequest req) {
		String path = "user-conversation-src.dst.svg";
		return SVGCache.get().getSVG(path);
	}

	@Override
	public boolean isDoubleChart(SmartRequest req) {
		return false;
	}

	@Override
	protected boolean isSourceInitiator(CommonEntity common) {
		// Rows other than UserMappingConversationG1 count as initiated by the source.
		boolean isSourceInitiator = true;

		if ((Object) common instanceof UserMappingConversationG1) {
			isSourceInitiator = ((UserMappingConversationG1) (Object) common).isSourceInitiator();
		}

		return isSourceInitiator;
	}

	@Override
	protected String[] getSampleSelectors(SmartRequest request, boolean isPrimary) {

		// Primary series read the Src fields, secondary ones the Dst fields.
		if (isPrimary) {
			return new String[] { "Src" };
		}
		return new String[] { "Dst" };

	}

	@Override
	protected List<String[]> getVolumeSelectors(SmartRequest request) {

		// Both sides count toward volume, Src first and then Dst.
		ArrayList<String[]> list = new ArrayList<>();

		list.add(new String[] { "Src" });
		list.add(new String[] { "Dst" });

		return list;
	}

	@Override
	protected void processSamplesTotal(List<CommonEntity> samplesTotal, HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data, HashMap<String, SummaryElement> volume, SmartRequest request, DataLoaderResult result) {
		// The Src pass always runs as primary; the Dst pass runs as secondary only for plus-plus
		// results, so otherwise only source totals are added.
		processSampleData(data, volume, samplesTotal, getSampleSelectors(request, true), request.getFieldSelectors().getContent(), getVolumeSelectors(request), true, true, result.isPlusPlus(), logger);
		if (result.isPlusPlus()) {
			processSampleData(data, volume, samplesTotal, getSampleSelectors(request, false), request.getFieldSelectors().getContent(), getVolumeSelectors(request), false, true, result.isPlusPlus(), logger);
		}
	}

	@Override
	protected boolean hasSecondary(SmartRequest request) {
		return true;
	}

}
