/*
 * Base class for the Elasticsearch-facing services. It checks incoming request parameters, picks a
 * Top-N count for a requested element, and maps exporter ids or addresses to cached device data.
 * getTopN turns the configuration type and its one or two id strings into a SmartRequest through
 * the private builders, then reads the count from the TopNValueCache singleton. Device and
 * interface lookups go through the ExporterInterfaceCache singleton, and the class keeps no
 * per-instance state.
 */
package rs.zendenix.icmynet.flow.server.elastic.service;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.server.dataloader.TopNValueCache;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.elastic.exception.BadParamsGenericException;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.SmartRequestFactory;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

public abstract class Service {
	/**
	 * Static and shared by all subclasses, unless a subclass declares its own logger field, as
	 * ElasticNodeManagerService does.
	 */
	protected static Logger logger = LogManager.getLogger(Service.class);

	/**
	 * Rejects a request with no first id unless its type is one of the four types that need none
	 * (all exporters, all interfaces, all users, domain). It then requires both dates to be
	 * present and parseable with ElasticTimeUtil.formatter, and returns normally only when every
	 * check passes.
	 */
	void validateRequest(RestRequest request) throws BadParamsGenericException {
		String exporter = request.getFirstId();
		ConfigurationType type = request.getConfigurationType();
		if (exporter == null && (type != ConfigurationType.ALL_EXPORTERS && type != ConfigurationType.ALL_INTERFACES && type != ConfigurationType.ALL_USERS && type !=ConfigurationType.DOMAIN)) {
			throw new BadParamsGenericException("Missing IPAdress!");
		}

		String fromTime = request.getFromTime();
		String toTime = request.getToTime();
		if (fromTime == null || toTime == null) {
			throw new BadParamsGenericException("Missing date!");
		}
		// The dates are parsed only to check their format; the LocalDate results are thrown away,
		// and any parse failure is reported as a bad date format.
		try {
			LocalDate.parse(fromTime, ElasticTimeUtil.formatter);
			LocalDate.parse(toTime, ElasticTimeUtil.formatter);
		} catch (Exception e) {
			throw new BadParamsGenericException("Not valid date format!");
		}
	}

	/**
	 * firstId and secondId are read according to configurationType: an exporter address, an
	 * address plus an interface id, numeric pattern, subnet, set or user ids, or a domain name.
	 * Any failure inside is caught below, so the method returns 10 instead of throwing. This
	 * covers the NoDataGenericException thrown for unknown ids, a non-numeric id and a null
	 * configurationType.
	 */
	protected int getTopN(String firstId, String secondId, Type requestType, ConfigurationType configurationType) throws NoDataGenericException {
		try {
			SmartRequest request = null;
			switch (configurationType) {
				case EXPORTER: {
					IPAddress exporterAdd;
					try {
						exporterAdd = IPAddressFactory.createAddress(firstId);

					} catch (IllegalArgumentException e) {
						throw new NoDataGenericException(e.getMessage());
					}
					Long deviceId = ExporterInterfaceCache.get().getDevice(exporterAdd).getId();
					if (deviceId == null) {
						throw new NoDataGenericException("There is no data for exporter: " + firstId);
					}
					request = createExporterSmartRequest(deviceId, requestType);
					break;
				}
				case INTERFACE:
					IPAddress exporterInterfaceAdd;
					try {
						exporterInterfaceAdd = IPAddressFactory.createAddress(firstId);
					} catch (IllegalArgumentException e) {
						throw new NoDataGenericException(e.getMessage());
					}

					// secondId is parsed as a Long for the cache lookup. The interface id found
					// here is used only for the null check below, while the request carries
					// secondId itself as the interface number.
					Long interfaceId = ExporterInterfaceCache.get().getInterface(exporterInterfaceAdd, Long.valueOf(secondId)).getId();
					IPAddress exporterAdd;
					try {
						// firstId is parsed again into a separate address to resolve the owning
						// exporter's device id.
						exporterAdd = IPAddressFactory.createAddress(firstId);
					} catch (IllegalArgumentException e) {
						throw new NoDataGenericException(e.getMessage());
					}
					Long exporterDeviceId = ExporterInterfaceCache.get().getDevice(exporterAdd).getId();
					if (interfaceId == null) {
						throw new NoDataGenericException("There is no data for interface: " + firstId+"::"+secondId);
					}
					// Integer.valueOf accepts only values in int range, so a larger secondId
					// throws NumberFormatException, which the outer catch turns into the default.
					request = createIntefaceSmartRequest(exporterDeviceId,Integer.valueOf(secondId), requestType);
					break;
				case PATTERN:
					Long patternId = Long.valueOf(firstId);
					request = createPatternSmartRequest(patternId, requestType);
					break;
				case SUBNET:
					Long patternSubnetId = Long.valueOf(firstId);
					Long subnetId = Long.valueOf(secondId);
					request = createSubnetSmartRequest(patternSubnetId, subnetId, requestType);
					break;
				case SUBNET_SET:
					Long patternSetId = Long.valueOf(firstId);
					Long setId = Long.valueOf(secondId);
					request = createSubnetSetSmartRequest(patternSetId, setId, requestType);
					break;
				case END_USER:
					Long userId = Long.valueOf(firstId);
					request = createUserSmartRequest(userId, requestType);
					break;
				// All-interfaces requests fall through and use the same request as all exporters.
				case ALL_INTERFACES:
				case ALL_EXPORTERS:
					request = createAllExportersSmartRequest(requestType);
					break;
				case ALL_USERS:
					request = createAllEndUsersSmartRequest(requestType);
					break;
				// firstId holds the domain text here rather than an id.
				case DOMAIN:
					request = createDomainSmartRequest(firstId,requestType);
					break;
			}
			return TopNValueCache.getInstance().getTopN(request);
		} catch (Exception e) {
			logger.error("Error loading Top N data for " + configurationType + " : " + firstId + " " + secondId);
			// Fixed fallback count returned for every failure.
			return 10;
		}
	}

	/**
	 * Each builder starts a fresh request from SmartRequestFactory and sets only the fields its
	 * element needs.
	 */
	private SmartRequest createExporterSmartRequest(long exporterId, Type type) {
		return SmartRequestFactory.newRequest()
				.setExporterId(exporterId)
				.setTrafficType(type)
				.setElement(Element.EXPORTER)
				.getRequest();
	}

	private SmartRequest createIntefaceSmartRequest(long exporterId, int interfaceId, Type type) {
		return SmartRequestFactory.newRequest()
				.setExporterId(exporterId)
				.setInterfaceNumber(interfaceId)
				.setTrafficType(type)
				.setElement(Element.INTERFACE)
				.getRequest();
	}

	/**
	 * Unlike the subnet and set builders, the pattern request sets the address-space flag and no
	 * subnet or set id, though all three use Element.PATTERN_SUBNET.
	 */
	private SmartRequest createPatternSmartRequest(long patternId, Type type) {
		return SmartRequestFactory.newRequest()
				.setPatternId(patternId)
				.setAddressSpace(true)
				.setTrafficType(type)
				.setElement(Element.PATTERN_SUBNET)
				.getRequest();
	}

	private SmartRequest createSubnetSmartRequest(long patternId, long subnetId, Type type) {
		return SmartRequestFactory.newRequest()
				.setPatternId(patternId)
				.setSubnetId(subnetId)
				.setTrafficType(type)
				.setElement(Element.PATTERN_SUBNET)
				.getRequest();
	}

	private SmartRequest createSubnetSetSmartRequest(long patternId, long setId, Type type) {
		return SmartRequestFactory.newRequest()
				.setPatternId(patternId)
				.setSetId(setId)
				.setTrafficType(type)
				.setElement(Element.PATTERN_SUBNET)
				.getRequest();
	}

	private SmartRequest createUserSmartRequest(long userId, Type type) {
		return SmartRequestFactory.newRequest()
				.setUserId(userId)
				.setTrafficType(type)
				.setElement(Element.USER)
				.getRequest();
	}

	/**
	 * Sets only the element and traffic type, with no exporter id; getTopN uses it for both
	 * all-exporters and all-interfaces requests.
	 */
	private SmartRequest createAllExportersSmartRequest(Type requestType) {
		return SmartRequestFactory.newRequest()
				.setElement(Element.EXPORTER)
				.setTrafficType(requestType)
				.getRequest();
	}

	private SmartRequest createAllEndUsersSmartRequest(Type requestType) {
		return SmartRequestFactory.newRequest()
				.setElement(Element.USER)
				.setTrafficType(requestType)
				.getRequest();
	}

	/***
	 * Creates a user-level smart request filtered by the given domain.
	 */
	private SmartRequest createDomainSmartRequest(String domain, Type requestType) {
		return SmartRequestFactory.newRequest()
				.setElement(Element.USER)
				.setTrafficType(requestType)
				.setDomain(domain)
				.getRequest();
	}

	/**
	 * exporterId must be numeric, or Long.valueOf throws NumberFormatException to the caller; an
	 * id unknown to the cache gives NoDataGenericException.
	 */
	public String getExporterAddress(String exporterId) throws NoDataGenericException {
		Long id = Long.valueOf(exporterId);
		Device device = ExporterInterfaceCache.get().getDevice(id);
		if (device == null) {
			throw new NoDataGenericException("There is no data for exporter with id: " + exporterId);
		}
		return device.getIpAddress().toString();
	}

	/**
	 * Returns every address the cache records for the device that owns ipAddress, as strings in
	 * the set's iteration order. An exception from IPAddressFactory for an unparseable address is
	 * not caught here.
	 */
	public List<String> getExporterAddresses(String ipAddress) {
		IPAddress ip = IPAddressFactory.createAddress(ipAddress);
		Set<IPAddress> ips = ExporterInterfaceCache.get().getAllExporterAddressesForDeviceWithAddress(ip);
		List<String> stringIps = new ArrayList<>();
		for (IPAddress exporterIp : ips) {
			stringIps.add(exporterIp.toString());
		}
		return stringIps;
	}

	/**
	 * Both ids must be numeric; if the exporter has no such interface the method throws
	 * NoDataGenericException, otherwise it returns the interface's index string.
	 */
	public String getExporterInterfaceIndex(String exporterId, String interfaceId) throws NoDataGenericException {
		Long expId = Long.valueOf(exporterId);
		Long intId = Long.valueOf(interfaceId);
		Subdevice subdevice = ExporterInterfaceCache.get().getInterfaceWithId(expId, intId);
		if (subdevice == null) {
			throw new NoDataGenericException("There is no data for exporter with id: " + exporterId);
		}
		return subdevice.getIndex();
	}
}
