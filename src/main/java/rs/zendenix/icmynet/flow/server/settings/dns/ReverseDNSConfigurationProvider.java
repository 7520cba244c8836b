/*
 * Holds the reverse DNS lookup switch, which is read from the "netflow" system properties in the
 * database. One lazily created instance registers itself with the service controller when it is
 * built, so REVERSE_DNS_LOOKUP configuration changes cause a reread. Callers asking whether to
 * look up also reread the property on each call, and the cached field is refreshed either way.
 */
package rs.zendenix.icmynet.flow.server.settings.dns;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationObserver;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationUpdateException;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;

public class ReverseDNSConfigurationProvider implements ConfigurationObserver {

  private boolean reverseDNSlookup = true;
  private static Logger logger = LogManager.getLogger(ReverseDNSConfigurationProvider.class);
  private static ReverseDNSConfigurationProvider instance = null;

  private ReverseDNSConfigurationProvider() {
    // Registration happens once, when getInstance first builds the object; later changes arrive
    // through configurationUpdate.
    ServiceController.get().registerObserver(this, ObservationType.REVERSE_DNS_LOOKUP);
  }

  public static ReverseDNSConfigurationProvider getInstance() {
    if (instance == null) {
      instance = new ReverseDNSConfigurationProvider();
    }
    return instance;
  }

  @Override
  public void configurationUpdate(ObservationType type) throws ConfigurationUpdateException {
    if (type == ObservationType.REVERSE_DNS_LOOKUP) {
      reverseDNSlookup = readConfiguration();
      logger.info("Reverse DNS lookup property updated to: " + reverseDNSlookup);
    }
  }

  /**
   * Opens its own entity manager and closes it in the finally block on every path. The lookup
   * defaults to on: a missing property or any exception returns true, and only an explicit false
   * returns false.
   */
  private boolean readConfiguration() {
    EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
    try {
      SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
      sm.setEm(em);
      Boolean lookup =
          sm.getBooleanProperty("netflow",
              FlowConfigurationDefaults.REVERSE_DNS_LOOKUP.getName());
      if (lookup == null || lookup)
        return true;
    } catch (Exception e) {
      logger.error(e);
      return true;
    } finally {
      em.close();
    }
    return false;
  }

  public boolean shouldReverseDNSlookup() {
    // Reads the database on every call instead of relying on a prior change notification, and
    // stores the result in the field as well.
    reverseDNSlookup = readConfiguration();
    return reverseDNSlookup;
  }
}
