package rs.zendenix.icmynet.manager.device;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.typology.SubdeviceType;

/**
 * Stand-in for the host platform's registry of device and part types, which are fixed here.
 */
public class TypeManagerImpl implements TypeManager {

	@Override
	public void setEm(EntityManager em) {
	}

	@Override
	public SubdeviceType getInterfaceSubdeviceType() {
		return SubdeviceType.INTERFACE;
	}
}
