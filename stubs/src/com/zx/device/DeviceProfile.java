// Stand-in for the device SDK's device profile; only its native code fills it, so it holds nothing.
package com.zx.device;

public class DeviceProfile {
}
