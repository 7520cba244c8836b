package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.Pattern;

/**
 * Stand-in for the host platform's store of traffic patterns.
 */
public interface PatternManager {

	void setEm(EntityManager em);

	List<Pattern> getAllPatterns();

	Pattern findPattern(Long id);
}
