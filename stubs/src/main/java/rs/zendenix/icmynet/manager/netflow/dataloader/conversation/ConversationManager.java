package rs.zendenix.icmynet.manager.netflow.dataloader.conversation;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.manager.netflow.SmartDataLoadManager;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.TotalRequest;

/**
 * Stand-in for what the host platform's readers of an object's conversations and of its total
 * traffic share: they read them as SmartDataLoadManager does.
 */
public abstract class ConversationManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public List<CommonEntity> getSamples(SmartRequest request, EntityManager em, Logger logger) {
		SmartDataLoadManager manager = new SmartDataLoadManager();
		manager.setEm(em);
		return manager.getSamples(request);
	}

	public List<CommonEntity> getTotalSamples(TotalRequest request, EntityManager em, Logger logger) {
		SmartDataLoadManager manager = new SmartDataLoadManager();
		manager.setEm(em);
		return manager.getTotalSamples(request);
	}
}
