package rs.zendenix.icmynet.manager.wizard;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.wizard.CheckType;

/**
 * Stand-in for the host platform's setup-wizard step check: tells whether one setup step is done.
 */
public interface StepChecker {

	boolean check(EntityManager em);

	CheckType getType();
}
