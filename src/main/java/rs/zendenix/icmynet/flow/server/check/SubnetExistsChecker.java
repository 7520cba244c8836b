/*
 * Wizard step check that passes when the subnet manager, bound to the caller's EntityManager,
 * reports a total subnet size above zero; it reports as SUBNET_EXISTS_CHECK.
 */
package rs.zendenix.icmynet.flow.server.check;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.netflow.SubnetManagerImpl;
import rs.zendenix.icmynet.manager.wizard.StepChecker;
import rs.zendenix.icmynet.model.wizard.CheckType;

public class SubnetExistsChecker implements StepChecker
{

	@Override
	public boolean check(EntityManager em)
	{
		SubnetManagerImpl patterManager = new SubnetManagerImpl();
		patterManager.setEm(em);
		return patterManager.getTotalSubnetSize() > 0;
	}

	@Override
	public CheckType getType()
	{
		return CheckType.SUBNET_EXISTS_CHECK;
	}

}
