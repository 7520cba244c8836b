/*
 * Loads pattern and subnet conversation data for charting. load sets top N and the sample count on
 * the request, then fetches samples and totals through PatternSubnetConversationManager and hands
 * both to the base class. The overrides fix the layout to out/in: primary SrcOut/DstOut, secondary
 * SrcIn/DstIn, one chart, and totals split into OUT and IN.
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
import rs.zendenix.icmynet.manager.netflow.dataloader.conversation.PatternSubnetConversationManager;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.patterns.PatternSubnetConversationG1;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class PatternConversationLoaderStrategy extends ConversationDataLoaderStrategy {
	private static Logger logger = LogManager.getLogger(PatternConversationLoaderStrategy.class);
	private PatternSubnetConversationManager manager;
	

	public PatternConversationLoaderStrategy(SmartRequest smartRequest, int mainSampleCnt, int auxSampleCnt, boolean checkEvents) {
		super(smartRequest, mainSampleCnt, auxSampleCnt, checkEvents);
	}
		
	@Override
	public void load(EntityManager em) {
		SmartRequest request = getRequest();
		// The top N from the cache is stored on the request before either manager query, so both
		// queries use it.
		int topN=TopNValueCache.getInstance().getTopN(request);
		request.setN(topN);		
		request.setSampleCount(getMainSampleCount());
		PatternSubnetConversationManager manager = new PatternSubnetConversationManager();
		manager.setEm(em);
		List<CommonEntity> samples= manager.getSamples(request, em, logger);
		List<CommonEntity> samplesTotal = manager.getTotalSamples(createTotalRequest(request), em, logger);
		super.load(samples, samplesTotal);
	}

	protected List<CommonEntity> getSamples(SmartRequest request, EntityManager em, Logger logger) {
		return manager.getSamples(request, em, logger);
	}

	
	@Override
	public String getRelatedImage( SmartRequest req) {		
		String path = null;
		// The subnet diagram is used only when both pattern and subnet ids are set; otherwise the
		// pattern diagram is used.
		if (req.getPatternId()!= null && req.getSubnetId() != null) {
			path="subnet-conversation-out.in.svg";			
		}else {
			path="pattern-conversation-out.in.svg";
		}
		return SVGCache.get().getSVG(path);
		
	}

	@Override
	public boolean isDoubleChart( SmartRequest req) {	
		// Pattern conversations are always shown as one chart.
		return false;
	}



	@Override
	protected boolean isSourceInitiator(CommonEntity common) {
		boolean isSourceInitiator=true;
		// Only PatternSubnetConversationG1 supplies the flag; any other entity type defaults to
		// true.
		if (common instanceof PatternSubnetConversationG1) {
			isSourceInitiator=((PatternSubnetConversationG1) common).isSourceInitiator();
		}
		return isSourceInitiator;
	}

	@Override
	protected String[] getSampleSelectors(SmartRequest request, boolean isPrimary) {
		// Unlike the interface strategy, there is no initiator/responder mode, so isPrimary alone
		// picks out or in.
		String[] inArray= {"SrcIn","DstIn"};
		String[] outArray= {"SrcOut","DstOut"};
		return isPrimary ? outArray : inArray;
	}

	@Override
	protected List<String[]> getVolumeSelectors(SmartRequest request) {
		// Out comes first and in second, matching the primary and secondary order of
		// getSampleSelectors.
		List<String[]>  result= new ArrayList<String[]>();
		String[] inArray= {"SrcIn","DstIn"};
		String[] outArray= {"SrcOut","DstOut"};
		result.add(outArray);
		result.add(inArray);
		return result;
	}

	@Override
	protected void processSamplesTotal(List<CommonEntity> samplesTotal,
			HashMap<SampleDataCategory, LinkedHashMap<String, XYSeries>> data, 
			HashMap<String,SummaryElement> volume, SmartRequest request, DataLoaderResult result) {
		// Totals are processed twice, first as primary with OUT and then as secondary with IN, and
		// both calls share the two-entry selector list.
		List<String[]>  volumeSelectors= new ArrayList<>();
		volumeSelectors.add(new String[] {Selector.OUT.getFieldValue()});
		volumeSelectors.add(new String[] {Selector.IN.getFieldValue()});
		processSampleData(data, volume, samplesTotal, volumeSelectors.get(0),request.getFieldSelectors().getContent(), volumeSelectors,true,true,result.isPlusPlus(), logger);				
		processSampleData(data, volume, samplesTotal, volumeSelectors.get(1),request.getFieldSelectors().getContent(), volumeSelectors,false, true, result.isPlusPlus(), logger);		
	}

	
	@Override
	protected boolean hasSecondary(SmartRequest request) {
		// The in series is always present as the secondary series.
		return true;
	}
	
}
