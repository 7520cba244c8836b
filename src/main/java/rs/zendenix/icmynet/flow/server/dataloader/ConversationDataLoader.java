/*
 * Loads conversation data by handing the request to a strategy that
 * ConversationDataLoaderStrategyDispatcher chooses from the request, the stored sample counts and
 * the event flag. load picks and runs the strategy, and the other methods delegate to it, so they
 * need load to have run first or they hit a null strategy.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.server.dataloader.conversation.ConversationDataLoaderStrategy;
import rs.zendenix.icmynet.flow.server.dataloader.conversation.ConversationDataLoaderStrategyDispatcher;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;

public class ConversationDataLoader implements DataLoader
{
	private SmartRequest request;
	private int mainSampleCount;
	private int auxSampleCount;
	private boolean checkForEvents;
	private ConversationDataLoaderStrategy loader;
	
	/**
	 * Load strategy pattern for data load requests<br>
	 * Used to simplify rather complicated request based on 
	 * request type<br>
	 * **/
	public ConversationDataLoader(SmartRequest smartRequest, int mainSampleCnt, int auxSampleCnt, boolean checkEvents)
	{
		this.request=smartRequest;
		this.mainSampleCount=mainSampleCnt;
		this.auxSampleCount=auxSampleCnt;
		this.checkForEvents=checkEvents;
	}
	
	@Override
	public void load(EntityManager entityManager)
	{
		// A new strategy is dispatched on every load, replacing the previous one.
		loader = ConversationDataLoaderStrategyDispatcher.dispatch(request, mainSampleCount, auxSampleCount, checkForEvents);
		loader.load(entityManager);
	}
	
	@Override
	public DataLoaderResult getResult()
	{
		return loader.getResult();
	}

	@Override
	public boolean isSuccess()
	{
		return loader.isSuccess();
	}

	@Override
	public String getRelatedImage(SmartRequest request)
	{
		// Uses the request given to the constructor, not the argument.
		return loader.getRelatedImage(this.request);
	}

	@Override
	public boolean isDoubleChart(SmartRequest req)
	{
		return loader.isDoubleChart(req);
	}
}
