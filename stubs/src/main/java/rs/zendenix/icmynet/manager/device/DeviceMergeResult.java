package rs.zendenix.icmynet.manager.device;

import rs.zendenix.icmynet.model.device.Device;

/**
 * Stand-in for the host platform's outcome of merging a discovered device into a stored one.
 */
public class DeviceMergeResult {

	private final Device mergedDevice;

	public DeviceMergeResult(Device mergedDevice) {
		this.mergedDevice = mergedDevice;
	}

	public Device getMergedDevice() {
		return mergedDevice;
	}
}
