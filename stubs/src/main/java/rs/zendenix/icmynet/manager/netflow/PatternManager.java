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

	/** Stores a new pattern or the changes of a stored one with its criteria, in the caller's transaction. */
	void persistPattern(Pattern pattern);

	/** Deletes the pattern with its criteria and counter rules. */
	void deletePattern(Long id);

	/**
	 * The patterns whose name contains the filter (any case; null: all), ordered by the named
	 * property ("patternName") in the direction given ("ASCENDING" or "DESCENDING").
	 */
	List<Pattern> getPatternsWithoutPaging(String nameFilter, String orderBy, String direction);
}
