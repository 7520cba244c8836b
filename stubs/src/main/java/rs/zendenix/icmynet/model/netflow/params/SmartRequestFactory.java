package rs.zendenix.icmynet.model.netflow.params;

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

	public SmartRequest getRequest() {
		return request;
	}
}
