package rs.zendenix.icmynet.model.netflow.params;

import java.util.Date;
import java.util.Set;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * Stand-in for the host platform's builder of a traffic request, one setting per call.
 */
public class SmartRequestFactory {

	private final SmartRequest request = new SmartRequest();

	private SmartRequestFactory() {
	}

	public static SmartRequestFactory newRequest() {
		return new SmartRequestFactory();
	}

	public SmartRequest getRequest() {
		return request;
	}

	public SmartRequestFactory setElement(Element element) {
		request.setElement(element);
		return this;
	}

	public SmartRequestFactory setTrafficType(Type type) {
		request.setType(type);
		return this;
	}

	public SmartRequestFactory setExporterAddresses(Set<IPAddress> addresses) {
		request.setExporterAddresses(addresses);
		return this;
	}

	public SmartRequestFactory setDisplayAddress(IPAddress address) {
		request.setDisplayAddress(address);
		return this;
	}

	public SmartRequestFactory setExporterId(Long exporterId) {
		request.setExporterId(exporterId);
		return this;
	}

	public SmartRequestFactory setInterfaceNumber(Integer snmpIndex) {
		request.setInterfaceId(snmpIndex);
		return this;
	}

	public SmartRequestFactory setPatternId(Long patternId) {
		request.setPatternId(patternId);
		return this;
	}

	public SmartRequestFactory setAddressSpace(boolean addressSpace) {
		request.setAddressSpace(addressSpace);
		return this;
	}

	public SmartRequestFactory setSubnetId(Long subnetId) {
		request.setSubnetId(subnetId);
		return this;
	}

	public SmartRequestFactory setSubnetFromSetView(boolean subnetFromSetView) {
		request.setSubnetFromSetView(subnetFromSetView);
		return this;
	}

	public SmartRequestFactory setSetId(Long setId) {
		request.setSetId(setId);
		return this;
	}

	public SmartRequestFactory setUserId(Long userId) {
		request.setUserId(userId);
		return this;
	}

	public SmartRequestFactory setUsername(String username) {
		request.setUsername(username);
		return this;
	}

	public SmartRequestFactory setDomain(String domain) {
		request.setDomain(domain);
		return this;
	}

	public SmartRequestFactory setExporterTag(Long tagId) {
		request.setExporterTag(tagId);
		return this;
	}

	public SmartRequestFactory setExportersWithoutTag(boolean withoutTag) {
		request.setExportersWithoutTag(withoutTag);
		return this;
	}

	public SmartRequestFactory setFieldSelectors(FieldSelectors selectors) {
		request.setFieldSelectors(selectors);
		return this;
	}

	public SmartRequestFactory setTimeframeFrom(Date from) {
		request.setTimeframeFrom(from);
		return this;
	}

	public SmartRequestFactory setTimeframeTo(Date to) {
		request.setTimeframeTo(to);
		return this;
	}

	public SmartRequestFactory setOthersWanted(boolean othersWanted) {
		request.setOthersWanted(othersWanted);
		return this;
	}
}
