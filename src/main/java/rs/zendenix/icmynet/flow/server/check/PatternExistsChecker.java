/*
 * Wizard step check that passes only when a pattern manager bound to the caller's entity manager
 * reports a total pattern size above zero.
 */
package rs.zendenix.icmynet.flow.server.check;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.wizard.StepChecker;
import rs.zendenix.icmynet.model.wizard.CheckType;

public class PatternExistsChecker implements StepChecker {
    public boolean check(EntityManager em) {
        PatternManagerImpl patterManager = new PatternManagerImpl();
        // A new manager is built on each call, so it gets the entity manager before it is asked
        // for the size.
        patterManager.setEm(em);

        return patterManager.getTotalPatternSize() > 0;
    }

    public CheckType getType() {
        return CheckType.PATTERN_EXISTS_CHECK;
    }
}
