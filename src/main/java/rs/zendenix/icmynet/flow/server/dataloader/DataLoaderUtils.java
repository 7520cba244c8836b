/*
 * Rewrites and parses conversation keys and chart row titles whose text is one host, or two hosts
 * joined by '<=>', followed by two ' : '-separated fields such as port and protocol. Row titles
 * keep those trailing fields while the host part is swapped for shortened hostnames. Keys are
 * either split into IP addresses or have their numeric port and protocol turned into names from
 * the service and protocol caches. All methods are static and share no state.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.shared.LongHostnameShrinker;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;

/**
 * Contains methods common for data loading
 */
public class DataLoaderUtils {
    /** Pattern for conversation key */
    private static final String CONVERSATION_REGEX_HOSTS = "(.*)\\s+:\\s+\\d+\\s+:\\s+\\d+$";
    /** Pattern for service and protocol part in conversation key */
    private static final String CONVERSATION_REGEX_SERVICE_PROTOCOL= "(?:.*):\\s+(\\d+)\\s+:\\s+(\\d+)$";
    /** Format for row (line on a chart) title in chart view that does not contain default host */
    private static final String ROW_FORMAT = "(?:.*?)\\s(:\\s\\S+\\s:\\s\\S+$)";
    
    public static String createEndUserConversationString(String hostname, String row) {
        return row.replaceAll(ROW_FORMAT,
                shrinkHostname(hostname) + " $1");
    }

    public static String replaceConversationIpsWithHostnames(String src, String dst, String row) {
        return row.replaceAll(ROW_FORMAT,
                shrinkHostname(src) + " <=> " + shrinkHostname(dst) + " $1");
    }

    private static String shrinkHostname(String hostname) {
        return LongHostnameShrinker.shrinkNg(hostname, 30, 7);
    }

    public static List<IPAddress> extractIpsFromConversationKey(String key) {
        List<IPAddress> toReturn = new LinkedList<>();
        // A key like 'a <=> b : 80 : 6' loses all its whitespace and its last two ':' fields,
        // which leaves 'a<=>b' to split into two addresses.
        String clearedKey = key.replaceAll("\\s", "").replaceAll(":[^:]+:[^:]+$", "");
        for (String ip : clearedKey.split("<=>")) {
            toReturn.add(IPAddressFactory.createAddress(ip));
        }
        return toReturn;
    }
    
    public static String resolveServiceAndProtocol(ServiceCache sc, ProtocolCache pc, String convKey) {
        String spKey;
        try {
            // A key that does not match the pattern comes back whole from replaceAll, so parseInt
            // throws and the catch returns the key as it was.
            Integer portNumber = Integer.parseInt(
                    convKey.replaceAll(CONVERSATION_REGEX_SERVICE_PROTOCOL,"$1"));
            Integer protocolNumber = Integer.parseInt(
                    convKey.replaceAll(CONVERSATION_REGEX_SERVICE_PROTOCOL,"$2"));
            ServiceInfo service = sc.getService(portNumber);
            ProtocolInfo protocol = pc.getProtocol(protocolNumber);
            spKey = convKey.replaceAll(CONVERSATION_REGEX_HOSTS, "$1") +
                                       " : " + service.toNameOrPortNumber() + " : " + 
                                               protocol.getNameOrPort();
        } catch (NumberFormatException ex) {
            spKey = convKey;
        }
        return spKey;
    }
    
}
