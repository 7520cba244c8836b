/*
 * Serves a request for counter configurations. It opens its own JPA entity manager and reads,
 * through a ServiceConfigurationManager bound to it, the EXPORTER default configuration and every
 * custom counter configuration. It then fills in each end-user configuration's display text from
 * the matching EndUser. Both results go onto the response only after passing through
 * JpaUtils.removeProxiesFor. The entity manager is closed in a finally block. No transaction is
 * opened and nothing catches exceptions, so any failure propagates to the caller instead of being
 * reported on the response.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationGetResponse;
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

public class FlowCounterConfigurationGetHandler implements
    CommandHandler<FlowCounterConfigurationGetCommand, FlowCounterConfigurationGetResponse> {

    private static Logger logger = Logger.getLogger(FlowCounterConfigurationGetHandler.class);

    public Class<FlowCounterConfigurationGetCommand> getCommandClass() {
        return FlowCounterConfigurationGetCommand.class;
    }

    @Override
    public FlowCounterConfigurationGetResponse handle(FlowCounterConfigurationGetCommand command) {
        FlowCounterConfigurationGetResponse response = new FlowCounterConfigurationGetResponse();
        // A fresh entity manager is created for each call and shared by scm and the em.find lookup
        // below, so the end-user lookups run in the same persistence context as the configurations
        // they modify.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

        ServiceConfigurationManager scm = new ServiceConfigurationManagerImpl();
        scm.setEm(em);
        try {
        	DefaultConfiguration defaultConfig = scm.getDefaultCounterConfiguration(ConfigurationType.EXPORTER);
            List<CounterConfiguration> customConfig = scm.getCounterConfigurations();
            //fill in the display text of end users
            for(CounterConfiguration conf : customConfig){
            	if(conf instanceof EndUserCounterConfiguration){
            		// The end user is looked up by id in the same entity manager; if no EndUser
            		// row matches, the display text is left unset.
            		EndUser endUser = em.find(EndUser.class, ((EndUserCounterConfiguration)conf).getUserId());
            		if(endUser != null){
            			((EndUserCounterConfiguration)conf).setUserDisplayText(endUser.getDisplayText());
            		}
            	}
            }
            // Both results pass through JpaUtils.removeProxiesFor here, before the finally block
            // closes the entity manager, and the display texts set above are part of what gets
            // passed.
            response.setDefaultConfig(JpaUtils.removeProxiesFor(defaultConfig));
            response.setCustomConfig(JpaUtils.removeProxiesFor(customConfig));
            response.setSuccess(true);
        } finally {
            em.close();
        }
        return response;
    }

}
