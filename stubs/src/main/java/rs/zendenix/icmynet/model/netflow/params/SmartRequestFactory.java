package rs.zendenix.icmynet.model.netflow.params;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * Stand-in for the host platform's builder of traffic requests.
 */
public class SmartRequestFactory {

	private final SmartRequest request = new SmartRequest();

	public static SmartRequestFactory newRequest() {
		return new SmartRequestFactory();
	}

	public SmartRequestFactory setTrafficType(Type type) {
		request.type = type;
		return this;
	}

	public SmartRequestFactory setElement(Element element) {
		request.element = element;
		return this;
	}

	public SmartRequestFactory setExporterId(long exporterId) {
		request.exporterId = exporterId;
		return this;
	}

	public SmartRequestFactory setInterfaceNumber(int interfaceNumber) {
		request.interfaceId = interfaceNumber;
		return this;
	}

	public SmartRequestFactory setPatternId(long patternId) {
		request.patternId = patternId;
		return this;
	}

	/** The pattern's whole address space, not one of its subnets or sets. */
	public SmartRequestFactory setAddressSpace(boolean addressSpace) {
		request.addressSpace = addressSpace;
		return this;
	}

	public SmartRequestFactory setSubnetId(long subnetId) {
		request.subnetId = subnetId;
		return this;
	}

	public SmartRequestFactory setSetId(long setId) {
		request.setId = setId;
		return this;
	}

	public SmartRequestFactory setUserId(long userId) {
		request.userId = userId;
		return this;
	}

	public SmartRequestFactory setDomain(String domain) {
		request.domain = domain;
		return this;
	}

	/** The address the exporter is shown by. */
	public SmartRequestFactory setDisplayAddress(IPAddress address) {
		request.displayAddress = address;
		return this;
	}

	public SmartRequestFactory setExporterAddresses(Set<IPAddress> addresses) {
		request.exporterAddresses = new ArrayList<IPAddress>(addresses);
		return this;
	}

	public SmartRequestFactory setSubnetFromSetView(boolean subnetFromSetView) {
		request.subnetFromSetView = subnetFromSetView;
		return this;
	}

	/** The exporters of the tag (all exporters of a tag node). */
	public SmartRequestFactory setExporterTag(Long tagId) {
		request.exporterTagId = tagId;
		return this;
	}

	/** The exporters without a tag. */
	public SmartRequestFactory setExportersWithoutTag(boolean withoutTag) {
		request.exportersWithoutTag = withoutTag;
		return this;
	}

	public SmartRequestFactory setFieldSelectors(FieldSelectors selectors) {
		request.fieldSelectors = selectors;
		return this;
	}

	public SmartRequestFactory setTimeframeFrom(Date from) {
		request.timeframeFrom = from;
		return this;
	}

	public SmartRequestFactory setTimeframeTo(Date to) {
		request.timeframeTo = to;
		return this;
	}

	public SmartRequestFactory setOthersWanted(boolean othersWanted) {
		request.othersWanted = othersWanted;
		return this;
	}

	public SmartRequest getRequest() {
		return request;
	}
}
