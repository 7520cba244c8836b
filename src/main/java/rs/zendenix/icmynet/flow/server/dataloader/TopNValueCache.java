package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManager;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManagerImpl;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.CounterType;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.Type;

/**
 * Cache for most frequently used and not constantly changing configuration
 * values. Values are loaded from config when they are needed and then cached.
 */
public class TopNValueCache {

    /** Instance of TopNValueCache */
    private static TopNValueCache instance;
    
    /** Logger */
    private static Logger logger = LogManager.getLogger(TopNValueCache.class);

    /**
     * Mapping from Type to CounterType - Type is used to describe parameters of the request and
     * CounterType above all to describe counters in configuration
     */
    private static HashMap<Type, CounterType> typeToCounterType = new HashMap<>();

    /** Cache fo configurations */
    private HashMap<String, CounterConfiguration> configurations = new HashMap<>();

    /** Cache the defaults */
    private HashMap<ConfigurationType, DefaultConfiguration> defaultConfigurations = new HashMap<>();

    /** Keep the keys of the nodes that do not have valid configurations */
    private HashSet<String> noConfiguration = new HashSet<>();

    /**
     * Static initializer used to initialize the mapping between Type and
     * CounterType that is used in the configuration
     */
    static {
        // TOTAL requests are looked up under the CHILDREN counter type; types missing here give a
        // null counter type.
        typeToCounterType.put(Type.AS, CounterType.AS);
        typeToCounterType.put(Type.CONVERSATION, CounterType.CONVERSATION);
        typeToCounterType.put(Type.HOST, CounterType.HOST);
        typeToCounterType.put(Type.PROTOCOL, CounterType.PROTOCOL);
        typeToCounterType.put(Type.QOS, CounterType.QOS);
        typeToCounterType.put(Type.SERVICE, CounterType.SERVICE);
        typeToCounterType.put(Type.TOTAL, CounterType.CHILDREN);
    }

    /** Private constructor, loads the default configurations */
    private TopNValueCache() {
        loadDefaults();
    }

    /**
     * Returns instance of cache singleton
     *
     * @return instance of configuration cache
     */
    public static TopNValueCache getInstance() {
        // Lazy initialization without synchronization; concurrent first calls may create more than
        // one instance.
        if (instance == null) {
            instance = new TopNValueCache();
        }
        return instance;
    }

    /**
     * Returns topN value for the specified request
     *
     * @param request user request
     * @return topN value for the request
     */
    public synchronized Integer getTopN(SmartRequest request) {
        CounterType cntrType = typeToCounterType.get(request.getType());

        ConfigurationType confType = null;
        Long id = null;
        Integer index = null;
        String domain = null;
        String key = null;

        // Cache keys combine the configuration type with the object ids, e.g. "INTERFACE:5:3" for
        // exporter 5, interface 3.
        if (request.getElement() == Element.PATTERN_SUBNET) {
            if (request.getSetId() != null) {
                confType = ConfigurationType.SUBNET_SET;
                id = request.getSetId();
                key = confType.name() + ":" + id;
            } else if (request.getSubnetId() != null) {
                confType = ConfigurationType.SUBNET;
                id = request.getSubnetId();
                key = confType.name() + ":" + id;
            } else {
                confType = ConfigurationType.PATTERN;
                id = request.getPatternId();
                // No pattern chosen means all patterns, which uses only the pattern default.
                if (id == null) {
                    logger.debug("Requesting TopN value for All Patterns");
                    return getDefault(confType, cntrType);
                }
                key = confType.name() + ":" + id;
            }
        } else if (request.getElement() == Element.USER) {
            if (isEndUser(request)) {
                id = request.getUserId();
                confType = ConfigurationType.END_USER;
                if (id == null) {
                    return getDefault(ConfigurationType.END_USER, cntrType);
                }
                key = confType.name() + ":" + id;
            } else if (isAllUsers(request)) {
                confType = ConfigurationType.ALL_USERS;
                key = confType.name();
            } else {
                // Neither one user nor all users, so the request is treated as a domain request
                // even when the domain is null.
                domain = request.getDomain();
                confType = ConfigurationType.DOMAIN;
                key = confType.name() + ":" + domain;
            }
        } else {
            id = request.getExporterId();
            // No exporter means all exporters, which uses the exporter default without a lookup.
            if (id == null) {
                logger.debug("Requesting TopN value for All Exporters");
                return getDefault(ConfigurationType.EXPORTER, cntrType);
            } else if (request.getInterfaceId() != null) {
                confType = ConfigurationType.INTERFACE;
                index = request.getInterfaceId();
                key = confType.name() + ":" + id + ":" + index;
            } else {
                confType = ConfigurationType.EXPORTER;
                key = confType.name() + ":" + id;
            }
        }

        // it seems we already know that this one has no configuration
        if (noConfiguration.contains(key)) {
            return getDefault(confType, cntrType);
        }

        CounterConfiguration config = configurations.get(key);
        if (config == null) {
            // configuration is not cached
            config = loadConfiguration(confType, id, index, domain);
            if (config == null) {
                // This one has no configuration - stop using configuration for it
                noConfiguration.add(key);
                return getDefault(confType, cntrType);
            }
            // put configuration to cache
            configurations.put(key, config);
        }

        Integer value = config.getValuesToKeep(cntrType);
        logger.debug("Configuration gives TopN value for " + cntrType + ": " + value);
        // A configuration without a value for this counter falls back to the default for its type.
        return value != null ? value : getDefault(confType, cntrType);
    }

    /**
     * Checks if request is for All End Users
     *
     * @param request user request
     * @return true if request is for All Users<br>
     *         false if request is for End User or Domain
     */
    private boolean isAllUsers(SmartRequest request) {
        // All users only applies to TOTAL requests; other types with no user or domain are handled
        // as a domain.
        return (request.getUserId() == null
                && request.getDomain() == null
                && request.getType() == Type.TOTAL);
    }

    /**
     * Checks if request is for End User
     *
     * @param request user request
     * @return true if request is for End User<br>
     *         false if request is for All Users or Domain
     */
    private boolean isEndUser(SmartRequest request) {
        return (request.getUserId() != null);
    }

    /** Cleans cache of configurations */
    public synchronized void cleanCache() {
        configurations.clear();
        defaultConfigurations.clear();
        noConfiguration.clear();
        // Defaults are reloaded right away so getDefault does not fall back to 10 after a clean.
        loadDefaults();
    }

    /**
     * Returns default value for specified configuration type and counter type. If
     * default is not cached, default value 10 is returned.
     *
     * @param confType configuration type
     * @param cntrType counter type
     * @return default value
     */
    private int getDefault(ConfigurationType confType, CounterType cntrType) {
        DefaultConfiguration defaultForType = defaultConfigurations.get(confType);
        if (defaultForType != null) {
            logger.debug("Returning default for " + confType + ", counter type " + cntrType + ": " + defaultForType.getValuesToKeep(cntrType));
            return defaultForType.getValuesToKeep(cntrType);
        }
        // Used when no default configuration exists for the type.
        return 10;
    }

    /**
     * Loads configuration with specified parameters from the database
     *
     * @param confType configuration type
     * @param id parent's object id
     * @param index object's index if the object is interface
     * @param domain domain if configuration is domain
     * @return counter configuration entity bean<br>
     *         null if configuration fails for the specified parameters
     */
    private CounterConfiguration loadConfiguration(ConfigurationType confType, Long id, Integer index, String domain) {
        if (confType == null) {
            return null;
        }

        // A new entity manager per load; the finally block closes it if a query throws.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

        try {
            ServiceConfigurationManager scm = new ServiceConfigurationManagerImpl();
            scm.setEm(em);

            logger.debug("Loading configuration for " + confType + ", with parameters " + id + " and " + index);

            CounterConfiguration conf = null;
            switch (confType) {
                case EXPORTER:
                    conf = scm.getExporterCounterConfiguration(id);
                    break;
                case INTERFACE:
                    conf = scm.getInterfaceCounterConfiguration(id, index);
                    break;
                case PATTERN:
                    conf = scm.getPatternCounterConfiguration(id);
                    break;
                case SUBNET:
                    conf = scm.getSubnetCounterConfiguration(id);
                    break;
                case SUBNET_SET:
                    conf = scm.getSubnetSetCounterConfiguration(id);
                    break;
                case END_USER:
                    conf = scm.getEndUserCounterConfiguration(id);
                    break;
                case ALL_USERS:
                    conf = scm.getAllEndUsersCounterConfiguration();
                    break;
                case DOMAIN:
                    conf = scm.getDomainCounterConfiguration(domain);
                    break;
                default:
                    return null;
            }
            // Closed here on success; the finally block then sees it closed and does nothing.
            em.close();
            return conf;
        } finally {
            if (em != null && em.isOpen()) {
                em.close();
                em = null;
            }
        }
    }

    /** Loads default configurations from the database and cache them */
    private void loadDefaults() {
        if (defaultConfigurations.size() > 0) {
            defaultConfigurations.clear();
        }
        logger.debug("Loading default counter configurations");

        // This entity manager is not closed if the query throws.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        ServiceConfigurationManager scm = new ServiceConfigurationManagerImpl();
        scm.setEm(em);
        List<DefaultConfiguration> defaults = scm.getDefaultCounterConfiguratons();
        for (DefaultConfiguration cfg : defaults) {
            defaultConfigurations.put(cfg.getType(), cfg);
        }
        em.close();
    }
}
