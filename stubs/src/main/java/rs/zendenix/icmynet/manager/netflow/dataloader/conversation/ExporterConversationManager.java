package rs.zendenix.icmynet.manager.netflow.dataloader.conversation;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.manager.netflow.SmartDataLoadManager;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.TotalRequest;

/**
 * Stand-in for the host platform's reader of an exporter's conversations and of its total traffic, as
 * SmartDataLoadManager reads them.
 */
public class ExporterConversationManager {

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
