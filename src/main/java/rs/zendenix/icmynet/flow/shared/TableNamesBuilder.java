/*
 * Builds a display name, and for interfaces a description, for one result key of a flow request.
 * The constructor computes both eagerly through fetchData, so create is the only entry point and
 * getName/getDescription just read the stored fields. fetchData branches on the request type; for
 * TOTAL it branches further on the element, resolving exporters and interfaces through
 * ExporterInterfaceCache and subnets, sets and patterns through a short-lived EntityManager. Keys
 * that cannot be resolved usually fall back to the raw key as the name.
 */
package rs.zendenix.icmynet.flow.shared;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderUtils;
import rs.zendenix.icmynet.flow.server.dataloader.LegacyDataLoader;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.mapping.cache.ASCache;
import rs.zendenix.icmynet.manager.mapping.cache.DSCPCache;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.mapping.DscpInfo;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Utility for building names for various tables, analysis items, etc.
 * E.g. from AS number, it is resolving that to AS name and creating a displayable string
 * like: "AS name", "number".
 */
public class TableNamesBuilder {

	// Templ. for displaying subnets
	private static final String SUBNET_NAME_TEMPLATE = "{0} [{1}]";

	private static Logger logger = LogManager.getLogger(LegacyDataLoader.class);
	
	/**
	 * Matches only a whole "deviceId-ifIndex" key; for example "12-3" yields group 1 = 12 and
	 * group 2 = 3.
	 */
	private static Pattern INT_KEY_PATT = Pattern.compile("([0-9]+)-([0-9]+)");
	
	
	private String key;
	private SmartRequest request;
	
	private String name;
	private String description;

	/**
	 * All resolution happens here, so the instance is fully populated before create returns.
	 */
	private TableNamesBuilder(String key, SmartRequest request)	{
		this.key = key;
		this.request = request;
		
		fetchData();
	}
	
	public static TableNamesBuilder create(String key, SmartRequest request) {
		return new TableNamesBuilder(key, request);
	}
	
	private void fetchData() {
		if (request.getType() == Type.CONVERSATION) {
			this.name = DataLoaderUtils.resolveServiceAndProtocol(ServiceCache.getInstance(), ProtocolCache.getInstance(),
					key);
		}
		else if (request.getType() == Type.SERVICE) {
			// The key must be a plain integer here; a non-numeric key makes the
			// NumberFormatException propagate out of create, since this branch has no catch.
			int portNumber = Integer.parseInt(key);
			ServiceInfo service = ServiceCache.getInstance().getService(portNumber);
			
			this.name = service.toString();
		}
		else if (request.getType() == Type.PROTOCOL) {
			int protocolNumber = Integer.parseInt(key);
			ProtocolInfo protocol = ProtocolCache.getInstance().getProtocol(protocolNumber);
			
			this.name = new StringBuilder().append(protocol.getProtocolName()).append(" [").append(protocolNumber).append("]").toString();
		}
		else if (request.getType() == Type.QOS) {
			int tos = Integer.parseInt(key);
			// For example, ToS 184 gives DSCP 46, and the name becomes "<dscp name> [46] - (ToS:
			// 184)".
			int dscpNumber = getDSCPNumber(tos);
			DscpInfo dscp = findDSCPMapping(dscpNumber);
			
			this.name = new StringBuilder().append(dscp.getDscpName()).append(" [").append(dscpNumber).append("] - (ToS: ").append(tos).append(")").toString();
		}
		else if (request.getType() == Type.AS) {
			long asNumber = Long.parseLong(key);
			
			// An AS missing from the cache still shows its number, as "Unknown [n]".
			if (ASCache.getInstance().contains(asNumber)) {
				this.name = new StringBuilder().append(ASCache.getInstance().getName(asNumber)).append(" [")
						.append(ASCache.toUnsignedString(asNumber)).append("]").toString();
			}
			else {
				this.name = new StringBuilder().append("Unknown").append(" [")
						.append(ASCache.toUnsignedString(asNumber)).append("]").toString();
			}
		}
		else if (request.getType() == Type.TOTAL) {
			// Element type depending resolving names for intervdevices
			if (request.getElement() == Element.EXPORTER) {
				Device exporter = null;
				// The key is first read as a numeric device id; if it is not a number it is parsed
				// as an IP address instead.
				try {
					exporter = ExporterInterfaceCache.get().getDevice(Long.parseLong(key));
				} catch (NumberFormatException e) {
					exporter = ExporterInterfaceCache.get().getDevice(IPAddressFactory.createAddress(key));
				}
				
				// If no exporter is found, the raw key is kept as the name.
				String name = key;
				
				if (exporter != null) {
					name = exporter.getName();
				}
				
				this.name = name;
			}
			else if (request.getElement() == Element.INTERFACE) {
				String name = key;
				
				try {
					// Device id-Interface index
					Matcher m = INT_KEY_PATT.matcher(key);
					
					if (m.matches()) {
						Device exporter = ExporterInterfaceCache.get().getDevice(Long.parseLong(m.group(1)));
						Subdevice subdevice = ExporterInterfaceCache.get().getInterface(Long.parseLong(m.group(1)), Integer.parseInt(m.group(2)));
						
						// With no exporter filter the results can span devices, so the device name
						// is prefixed, giving "device::interface [description]".
						if (request.getExporterAddresses() == null ) {	// ALL EXPORTERS
							description =  exporter.getName() + "::" + subdevice.getName() + " [" + subdevice.getDescription() + "]";
							name = description;
						}
						else {		
							description =  subdevice.getName() + " [" + subdevice.getDescription() + "]";
							name = description;
						}
					}
				} catch (Exception e) {
					// Any failure, including a null device or interface from the cache, is logged
					// and the name stays the raw key.
					logger.warn("Error resolving interface name for " + key, e);
				}
				
				this.name = name; 
			}
			else {	
				// SUBNET/SET/PATT
	            if (request.getElement() != Element.USER) {
	            	EntityManager em = null;
	            	try {
		            	em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		            	
	            		// The pattern is looked up only when the request carries a pattern id;
	            		// otherwise it is null and a "pat" key fails into the catch below.
	            		rs.zendenix.icmynet.model.netflow.structure.Pattern patt = (request.getPatternId() != null
	            				? em.find(rs.zendenix.icmynet.model.netflow.structure.Pattern.class, request.getPatternId()) : null);
	            		// The id is taken between the first "(" and the first ")", e.g. "sub(17)"
	            		// gives 17; a key without parentheses throws and ends with the key as the
	            		// name.
	            		Integer id = Integer.parseInt(key.substring(key.indexOf("(") + 1, key.indexOf(")")));
	            		
	            		if (key.startsWith("sub")) {
	            			Subnet sub = em.find(Subnet.class, id);
	            			
	            			// Outside a set view the address comes first and the label second;
	            			// inside a set view the order is swapped.
	            			if (request.getSetId() == null && !request.isSubnetFromSetView()) {
	            				this.name = MessageFormat.format(SUBNET_NAME_TEMPLATE, sub.getSubnetAddress(), sub.toString());
	            			}
	            			else {
	            				this.name = MessageFormat.format(SUBNET_NAME_TEMPLATE, sub.toString(), sub.getSubnetAddress());
	            			}
	            		}
	            		else if (key.startsWith("set")) {
	            			SubnetSet set = em.find(SubnetSet.class, id);
	            			this.name = set.toString();
	            		}
	            		else if (key.startsWith("pat")) { 
	            			this.name = patt.toString();	
	            		}
	            		else {	// Something else
	            			this.name = key;
	            		}
	            		
	            	} catch (Exception e) {
	            		logger.warn("Could not get PATTERN/SUBNET/SET item name for key " + key + ": " + e.getMessage());
	            		logger.debug("Stack: ", e);
	            		
	            		// Leave "name" as key
	            		this.name = key;
	            	} finally {
	            		// The entity manager is closed whether the lookup succeeds or fails.
	            		if (em != null) {
	            			em.close();
	            		}
	            	}
	            }
			}
		}
		else {
			// Any other type just displays the key
			this.name = key;
		}
	}
	
	/**
	 * Always returns a non-null entry: a null result or any exception from the cache yields a new
	 * entry named "Unknown".
	 */
	private DscpInfo findDSCPMapping(int dscpNumber) {
		DscpInfo toRet = null;
		
		try {
			toRet = DSCPCache.getInstance().getDscpOrUnknown(dscpNumber);
			
			if (toRet == null) {
				toRet = new DscpInfo();
				toRet.setDscpName("Unknown");
			}
			
			return toRet;
		}
		catch(Exception e) {
			toRet = new DscpInfo();
			toRet.setDscpName("Unknown");
			
			return toRet;
		}
	}
	
	private int getDSCPNumber(int tosNumber) {
		// Shifting right by two drops the two low bits of the ToS byte, leaving the six-bit DSCP
		// value.
		return (tosNumber >> 2);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Null unless the key was an interface key that resolved successfully.
	 */
	public String getDescription() {
		return description;
	}
}
