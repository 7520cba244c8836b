package rs.zendenix.icmynet.manager.device;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.typology.SubdeviceType;

/**
 * Stand-in for the host platform's registry of device and part types.
 */
public interface TypeManager {

	void setEm(EntityManager em);

	SubdeviceType getInterfaceSubdeviceType();
}
