/*
 * Reads the counter configuration for the client: the default configuration of type EXPORTER and
 * the list of custom counter configurations. Each custom entry for an end user gets the display
 * text of the EndUser found by its stored user id. Both results pass through
 * JpaUtils.removeProxiesFor before the EntityManager is closed in finally.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNGetResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManager;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManagerImpl;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.EndUserCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowTopNGetHandler implements CommandHandler<FlowTopNGetCommand, FlowTopNGetResponse> {

    private static Logger logger = LogManager.getLogger(FlowTopNGetHandler.class);

    public Class<FlowTopNGetCommand> getCommandClass() {
        return FlowTopNGetCommand.class;
    }

    @Override
    public FlowTopNGetResponse handle(FlowTopNGetCommand flowTopNGetCommand) {
        FlowTopNGetResponse response = new FlowTopNGetResponse();
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        ServiceConfigurationManager scm = new ServiceConfigurationManagerImpl();
        scm.setEm(em);
        // No transaction is begun here, so the display text set below serves only the returned
        // data.
        try {
            DefaultConfiguration defaultConfig = scm.getDefaultCounterConfiguration(ConfigurationType.EXPORTER);
            List<CounterConfiguration> customConfig = scm.getCounterConfigurations();
            // Only EndUserCounterConfiguration entries are changed; other custom configurations
            // are returned as loaded.
            for (CounterConfiguration conf : customConfig) {
                if (conf instanceof EndUserCounterConfiguration) {
                    // If the referenced EndUser no longer exists, the display text is left unset.
                    EndUser endUser = em.find(EndUser.class, ((EndUserCounterConfiguration) conf).getUserId());
                    if (endUser != null) {
                        String userDisplayText = endUser.getDisplayText();
                        ((EndUserCounterConfiguration) conf).setUserDisplayText(userDisplayText);
                    }
                }
            }
            // This runs after the loop, so the returned objects carry the display texts just set.
            response.setDefaultConfig((DefaultConfiguration) JpaUtils.removeProxiesFor(defaultConfig));
            response.setCustomConfig((List) JpaUtils.removeProxiesFor(customConfig));
            response.setSuccess(true);
        } finally {
            em.close();
        }
        return response;
    }
}
