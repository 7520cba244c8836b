/*
 * Wizard step check that passes when the system's all-traffic pattern no longer has its default
 * form. The default form is exactly one ADDRESS criterion whose text equals
 * PRIVATE_IP_SOURCE_INCLUDE.
 */
package rs.zendenix.icmynet.flow.server.check;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.wizard.StepChecker;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.model.wizard.CheckType;

public class SystemPatternChangedChecker implements StepChecker
{
	
	/**
	 * Compared by exact string equality, so any change to the order or spacing of the ranges
	 * counts as modified.
	 */
	public static final String PRIVATE_IP_SOURCE_INCLUDE="10.0.0.0/8;172.16.0.0/12;192.168.0.0/16#%#b";

	@Override
	public boolean check(EntityManager em)
	{
		PatternManagerImpl patternManager = new PatternManagerImpl();
		patternManager.setEm(em);
		Pattern allTraffic = patternManager.getAllTrafficPattern();
		return isModified(allTraffic);
	}
	
	boolean isModified(Pattern allTraffic)
	{
		// When there is no all-traffic pattern, the check fails rather than passes.
		if(allTraffic == null)
		{
			return false;
		}
		
		// unchanged only if the single criterion is the default private address one
		if(allTraffic.getPatternCriterions().size() == 1)
		{
			PatternCriteria patternCriteria = (PatternCriteria) allTraffic.getPatternCriterions().get(0);
			if(patternCriteria.getCriteriaType()==PatternCriteriaType.ADDRESS)
			{
				return !patternCriteria.getCriteria().equals(PRIVATE_IP_SOURCE_INCLUDE);
			}
		}
		
		// Reached with zero or several criteria, or with a single criterion of another type; each
		// of these counts as modified.
		return true;
	}
	
	@Override
	public CheckType getType()
	{
		return CheckType.SYSTEM_PATTERN_CHANGED_CHECK;
	}

}
