/*
 * Turns raw row keys from flow results, such as addresses, numeric ids, ports and user keys, into
 * readable text. It uses the mapping caches, the exporter and interface cache, and `WhoisService`
 * DNS lookups. `getDisplayName` and `getDescription` both switch on the request's view. In
 * Overview they switch on the configuration type and read the request ids instead of the row name.
 * Reverse DNS is used only where `ReverseDNSConfigurationProvider` enables it. The class holds no
 * state, and each display-name call creates its own `WhoisService`.
 */
package rs.zendenix.icmynet.flow.server.elastic.utils;

import java.util.List;
import java.util.regex.Pattern;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.service.WhoisService;
import rs.zendenix.icmynet.flow.server.settings.dns.ReverseDNSConfigurationProvider;
import rs.zendenix.icmynet.manager.mapping.cache.ASCache;
import rs.zendenix.icmynet.manager.mapping.cache.DSCPCache;
import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetCache;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetSetCache;
import rs.zendenix.icmynet.manager.netflow.UserTranslateCache;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

public class DisplayNamesUtil {

	/**
	 * Returns the label for one row. "Others" is passed through in any case. Numeric views parse
	 * the name with `Integer.valueOf` or `Long.valueOf`, so a non-numeric name throws
	 * `NumberFormatException`.
	 */
	public static String getDisplayName(String name, RestRequest request) {
		WhoisService whoIsService = new WhoisService();

		if (name.equalsIgnoreCase("Others"))
			return name;

		ConfigurationType configurationType = request.getConfigurationType();
		TabPanelView view = request.getView();

		switch (view) {
		// Overview ignores `name` for most types. SUBNET and SUBNET_SET look up by the second id,
		// the others by the first id. Types not listed fall back to the row name.
		case OVERVIEW: {
			if (configurationType.equals(ConfigurationType.EXPORTER)) {

				IPAddress exporterIp = IPAddressFactory.createAddress(request.getFirstId());
				return exporterIp.toString();

			} else if (configurationType.equals(ConfigurationType.INTERFACE)) {

				IPAddress exporterIp = IPAddressFactory.createAddress(request.getFirstId());
				return ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(request.getSecondId())).getName();

			} else if (configurationType.equals(ConfigurationType.PATTERN)) {

				return PatternCache.getInstance().getName(Long.valueOf(request.getFirstId()));

			} else if (configurationType.equals(ConfigurationType.SUBNET)) {

				return SubnetCache.getInstance().getName(Long.valueOf(request.getSecondId()));

			} else if (configurationType.equals(ConfigurationType.SUBNET_SET)) {

				return SubnetSetCache.getInstance().getName(Long.valueOf(request.getSecondId()));

			} else if (configurationType.equals(ConfigurationType.END_USER)) {

				return UserTranslateCache.get().getFullUsername(request.getFirstId());

			}

			return name;

		}
		case INTERFACE: {

			IPAddress exporterIp = IPAddressFactory.createAddress(request.getFirstId());

			// An interface the cache does not hold shows its raw id. For example, name "3" with no
			// cached interface 3 returns "3".
			String interfaceName = (ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(name)) != null)
					? ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(name)).getName()
					: name;

			return interfaceName;
		}
		case HOST:
			// With DNS enabled, a cached exporter name is used unless it is missing or contains
			// "Exporter_". In those cases the Whois DNS result replaces it. With DNS disabled the
			// raw address is returned.
			if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {

				IPAddress host = IPAddressFactory.createAddress(name);
				Device exporter = ExporterInterfaceCache.get().getDevice(host);
				String device = exporter == null ? null : exporter.getName();
				// First look up in our cache if we can resolve the device
				if (device == null || device.contains("Exporter_")) {
					// if not, contact whois service
					device = whoIsService.getDNS(name);
				}

				return device;
			}
			return name;
		case SERVICE:
			return ServiceCache.getInstance().getService(Integer.valueOf(name)).toString();
		case PROTOCOL:
			return ProtocolCache.getInstance().getProtocol(Integer.valueOf(name)).toString();
		case AS:
			return ASCache.getInstance().getAS(Long.valueOf(name)).getAsName();
		case SET:
			return SubnetSetCache.getInstance().get(Long.valueOf(name)).toString();
		case SUBNET: {

			if (request.getConfigurationType().equals(ConfigurationType.SUBNET_SET)) {

				String orderedName = SubnetCache.getInstance().get(Long.valueOf(name)).getDiplayName();
				String[] partArray = orderedName.split(Pattern.quote("["));

				String secondPart = partArray[0];
				String firstPartTemp = partArray[1];

				String firstPart = firstPartTemp.split(Pattern.quote("]"))[0];

				return (firstPart + " [" + secondPart.trim() + "]");
			} else {
				return SubnetCache.getInstance().get(Long.valueOf(name)).getDiplayName();
			}
		}
		case QOS:
			return DSCPCache.getInstance().getDscpOrUnknown(Integer.valueOf(name)).toString();
		case CONVERSATION:
			// With DNS enabled, both endpoints and the port and protocol numbers are rewritten by
			// `resovleConversationDNS`.
			if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
				return resovleConversationDNS(name, whoIsService);
			} else {
				return name;
			}
		case ALL_USERS:
			// DOMAIN rows show the short user name, and every other type shows the full one.
			if (configurationType.equals(ConfigurationType.DOMAIN))
				return UserTranslateCache.get().getUsername(name);
			else
				return UserTranslateCache.get().getFullUsername(name);
		case ALL_INTERFACES: {
			// split on a hyphen that does not follow another hyphen
			Pattern pattern = Pattern.compile("(?<!-)-");
			String[] ids = pattern.split(name);

			String exporter = ids[0];
			String interfaceId = ids[1];

			IPAddress exporterIp = IPAddressFactory.createAddress(exporter);

			String devicePart = "";
			// The exporter part is its cached display text only when DNS is enabled, and otherwise
			// the raw address. The result has the form "exporter::interface".
			if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
				devicePart = exporterDisplayText(exporterIp, exporter);
			} else
				devicePart = exporter;

			String interfacePart = (ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(interfaceId)) != null)
					? ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(interfaceId)).getName()
					: interfaceId;

			return devicePart + "::" + interfacePart;

		}
		case ALL_EXPORTERS: {

			IPAddress exporterIp = IPAddressFactory.createAddress(name);

			// An exporter missing from the cache shows its raw address.
			if (ReverseDNSConfigurationProvider.getInstance().shouldReverseDNSlookup()) {
				return exporterDisplayText(exporterIp, name);
			}
			return name;
		}
		default:
			return name;
		}

	}

	/**
	 * Returns the longer description for a row. It uses no reverse DNS, so conversations stay raw,
	 * and exporters in All Exporters always use their cached display text. Overview uses the
	 * exporter's display text and the interface's `toString` rather than its name. Interface rows
	 * are prefixed with the exporter name as "exporter::interface".
	 */
	public static String getDescription(String name, RestRequest request) {

		if (name.equalsIgnoreCase("Others"))
			return name;

		ConfigurationType configurationType = request.getConfigurationType();
		TabPanelView view = request.getView();

		switch (view) {
		case OVERVIEW: {

			if (configurationType.equals(ConfigurationType.EXPORTER)) {
				IPAddress exporterIp = IPAddressFactory.createAddress(request.getFirstId());
				return ExporterInterfaceCache.get().getDevice(exporterIp).getDisplayText();
			} else if (configurationType.equals(ConfigurationType.INTERFACE)) {
				IPAddress exporterIp = IPAddressFactory.createAddress(request.getFirstId());
				return ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(request.getSecondId())).toString();
			} else if (configurationType.equals(ConfigurationType.PATTERN)) {
				return PatternCache.getInstance().getName(Long.valueOf(request.getFirstId()));
			} else if (configurationType.equals(ConfigurationType.SUBNET)) {
				return SubnetCache.getInstance().get(Long.valueOf(request.getSecondId())).getDiplayName();
			} else if (configurationType.equals(ConfigurationType.SUBNET_SET)) {
				return SubnetSetCache.getInstance().get(Long.valueOf(request.getSecondId())).getSetName();
			} else if (configurationType.equals(ConfigurationType.END_USER)) {
				return UserTranslateCache.get().getFullUsername(request.getFirstId());
			}

			return name;

		}
		case INTERFACE: {
			IPAddress exporterIp = IPAddressFactory.createAddress(request.getFirstId());

			// The exporter's device is read without a fallback, unlike the interface part below.
			String exporterNamePart = ExporterInterfaceCache.get().getDevice(exporterIp).getName();

			String interfaceNamePart = (ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(name)) != null)
					? ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(name)).getName()
					: name;
			return exporterNamePart + "::" + interfaceNamePart;
		}
		case SERVICE:
			return ServiceCache.getInstance().getService(Integer.valueOf(name)).toString();
		case PROTOCOL:
			return ProtocolCache.getInstance().getProtocol(Integer.valueOf(name)).toString();
		case AS:
			return ASCache.getInstance().getAS(Long.valueOf(name)).getAsName().toString();
		case SET:
			return SubnetSetCache.getInstance().get(Long.valueOf(name)).toString();
		case SUBNET: {
			return SubnetCache.getInstance().get(Long.valueOf(name)).getDiplayName();
		}
		case QOS:
			return DSCPCache.getInstance().getDscpOrUnknown(Integer.valueOf(name)).toString();
		case CONVERSATION:
			return name;
		case ALL_USERS:
			return UserTranslateCache.get().getFullUsername(name);
		case ALL_INTERFACES: {
			// split on a hyphen that does not follow another hyphen
			Pattern pattern = Pattern.compile("(?<!-)-");
			String[] ids = pattern.split(name);

			String exporter = ids[0];
			String interfaceId = ids[1];

			IPAddress exporterIp = IPAddressFactory.createAddress(exporter);

			// As in the display name, an exporter or interface missing from the cache falls back
			// to its raw address or id.
			Device exporterDevice = ExporterInterfaceCache.get().getDevice(exporterIp);
			Subdevice exporterInterface = ExporterInterfaceCache.get().getInterface(exporterIp, Long.valueOf(interfaceId));
			return (exporterDevice != null ? exporterDevice.getName() : exporter) + "::"
					+ (exporterInterface != null ? exporterInterface.getName() : interfaceId);
		}
		case ALL_EXPORTERS: {

			IPAddress exporterIp = IPAddressFactory.createAddress(name);

			return exporterDisplayText(exporterIp, name);

		}
		default:
			return name;
		}

	}

	public static String extractEndUserConversationString(String name, List<IPAddress> allUserIps) {

		String result = name;

		for (IPAddress ip : allUserIps) {

			String ipString = ip.toString();
			String ipRegex = "(?<![0-9A-Fa-f.:])" + Pattern.quote(ipString) + "(?![0-9A-Fa-f.:])";

			if (Pattern.compile(ipRegex).matcher(name).find()) {
				result = result.replaceFirst(ipRegex, "");
				// Every " <=> " is removed, not just the one next to the removed address.
				result = result.replace(" <=> ", "");
				break;
			}
		}

		return result;
	}

	/**
	 * Delegates to the given Whois service, so callers can reuse one instance.
	 */
	public static String resolveDNS(String ip, WhoisService whoIsService) {
		return whoIsService.getDNS(ip);
	}

	/** The exporter's display text from the exporter cache, or fallback for an exporter the cache does not hold. */
	private static String exporterDisplayText(IPAddress exporterIp, String fallback) {
		Device exporterDevice = ExporterInterfaceCache.get().getDevice(exporterIp);
		return exporterDevice != null ? exporterDevice.getDisplayText() : fallback;
	}

	private static String resovleConversationDNS(String name, WhoisService whoIsService) {
		String[] arrowSplit = name.split("<=>");// source <=> destination : port : protocol

		String[] portSplit = arrowSplit[1].split(" : ");

		String source = arrowSplit[0].trim();
		String destination = portSplit[0].trim();

		// Port and protocol are parsed outside the `try` blocks below, so a non-numeric value
		// throws to the caller.
		String port = ServiceCache.getInstance().getService(Integer.valueOf(portSplit[1].trim())).toString();
		String protocol = ProtocolCache.getInstance().getProtocol(Integer.valueOf(portSplit[2].trim())).toString();

		String resultSource = null;
		String resultDestination = null;

		// An endpoint that is no exporter gets its DNS name. If an endpoint cannot be parsed, the
		// raw endpoint text is kept, so one bad side does not hide the other.
		try {
			IPAddress sourceIP = IPAddressFactory.createAddress(source);
			Device sourceDevice = ExporterInterfaceCache.get().getDevice(sourceIP);
			resultSource = sourceDevice == null ? whoIsService.getDNS(source) : sourceDevice.getDisplayText();
		} catch (Exception e) {
			resultSource = source;
		}

		try {
			IPAddress destinationIP = IPAddressFactory.createAddress(destination);
			Device destinationDevice = ExporterInterfaceCache.get().getDevice(destinationIP);
			resultDestination = destinationDevice == null ? whoIsService.getDNS(destination) : destinationDevice.getDisplayText();
		} catch (Exception e) {
			resultDestination = destination;
		}

		// This second check also covers text from the fallbacks above. Any result still containing
		// "Exporter_" is replaced by the DNS name of the raw endpoint.
		if (resultSource.contains("Exporter_")) {
			resultSource = whoIsService.getDNS(source);
		}

		if (resultDestination.contains("Exporter_")) {
			resultDestination = whoIsService.getDNS(destination);
		}

		String result = resultSource + " <=> " + resultDestination + " : " + port + " : " + protocol;

		return result;
	}
}
