/*
 * Wizard step check that passes once any netflow alarm is stored, reading all alarms through a
 * per-call manager bound to the given EntityManager; it reports as NETFLOW_ALARM_CHECK.
 */
package rs.zendenix.icmynet.flow.server.check;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.manager.wizard.StepChecker;
import rs.zendenix.icmynet.model.wizard.CheckType;

public class NetflowAlarmChecker implements StepChecker
{

	@Override
	public boolean check(EntityManager em)
	{
		NetflowAlarmManagerImpl manager = new NetflowAlarmManagerImpl();
		manager.setEm(em);
		return !manager.getAllAlarms().isEmpty();
	}

	@Override
	public CheckType getType()
	{
		return CheckType.NETFLOW_ALARM_CHECK;
	}

}
