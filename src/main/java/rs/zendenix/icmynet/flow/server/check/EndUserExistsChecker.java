/*
 * Wizard step check that passes once at least one user mapping exists, counted through a
 * UserMappingManager created per call and bound to the caller's EntityManager; it reports as
 * END_USER_EXISTS_CHECK.
 */
package rs.zendenix.icmynet.flow.server.check;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.manager.wizard.StepChecker;
import rs.zendenix.icmynet.model.wizard.CheckType;

public class EndUserExistsChecker implements StepChecker
{

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.manager.wizard.StepChecker#check(javax.persistence.EntityManager)
	 */
	@Override
	public boolean check(EntityManager em)
	{
		UserMappingManager userMappingManager = new UserMappingManager();
		userMappingManager.setEm(em);
		// A count of zero fails the check.
		return userMappingManager.getAllUsersCount() > 0;
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.manager.wizard.StepChecker#getType()
	 */
	@Override
	public CheckType getType() 
	{
		return CheckType.END_USER_EXISTS_CHECK;
	}

}
