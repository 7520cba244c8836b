/*
 * Contract for loaders that read chart data through a given EntityManager and then expose the
 * result, a success flag and chart details for a request.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.model.netflow.params.SmartRequest;

public interface DataLoader
{
	static Logger logger = LogManager.getLogger(DataLoader.class);
	
	public void load(EntityManager em);

	public DataLoaderResult getResult();
	
	boolean isSuccess();
	
	String getRelatedImage(SmartRequest request);
	
	boolean isDoubleChart(SmartRequest request);
	
}
