/*
 * Wizard step check that passes when at least one device of the exporter device type is stored; it
 * looks at stored devices, not at traffic records, and reports as NF_TRAFFIC_CHECK.
 */
package rs.zendenix.icmynet.flow.server.check;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.TypeUtils;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.wizard.StepChecker;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.wizard.CheckType;

public class NetFlowTrafficChecker implements StepChecker
{

	@Override
	public boolean check(EntityManager em)
	{
		DeviceManagerImpl deviceManager = new DeviceManagerImpl();
	    deviceManager.setEm(em);
	    // A null list and an empty list both fail the check below.
	    List<Device> deviceList = deviceManager.findDevicesByDeviceType(TypeUtils.exporterDeviceType);
	    //perform check
	    if (deviceList != null && !deviceList.isEmpty())
	    {
	    	return true;
	    }
		return false;
	}

	@Override
	public CheckType getType()
	{
		return CheckType.NF_TRAFFIC_CHECK;
	}

}
