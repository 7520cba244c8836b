/*
 * Picks the conversation loader strategy that matches the request's element: exporter, interface,
 * end user or subnet pattern, each built with the same request, sample counts and event flag.
 */
package rs.zendenix.icmynet.flow.server.dataloader.conversation;

import rs.zendenix.icmynet.model.netflow.params.SmartRequest;

public class ConversationDataLoaderStrategyDispatcher {
	public static ConversationDataLoaderStrategy dispatch(SmartRequest smartRequest, int mainSampleCnt, int auxSampleCnt, boolean checkEvents) {
		ConversationDataLoaderStrategy strategy = null;

		// An element with no case here leaves strategy null, so the caller gets null back.
		switch (smartRequest.getElement()) {
		case EXPORTER:
			strategy = new ExporterConversationLoaderStrategy(smartRequest, mainSampleCnt, auxSampleCnt, checkEvents);
			break;
		case INTERFACE:
			strategy = new InterfaceConversationLoaderStrategy(smartRequest, mainSampleCnt, auxSampleCnt, checkEvents);
			break;
		case USER:
			strategy = new EndUserConversationLoaderStrategy(smartRequest, mainSampleCnt, auxSampleCnt, checkEvents);
			break;
		case PATTERN_SUBNET:
			strategy = new PatternConversationLoaderStrategy(smartRequest, mainSampleCnt, auxSampleCnt, checkEvents);
			break;
		}

		return strategy;

	}
}
