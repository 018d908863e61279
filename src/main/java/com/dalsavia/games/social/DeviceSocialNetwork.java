/*
 * Lazily builds a single shared SocialNetwork for the device. The implementation is chosen by
 * which identifier DeviceId reports as non-blank, checked in the fixed order IMEI, then MAC, then
 * ANDROID. The result is cached in a static field. Once that field is set, later calls return it
 * whatever context, listener or project id they pass. If no identifier was found, the field stays
 * null and the next call tries again.
 */
package com.dalsavia.games.social;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.android.Android;
import com.dalsavia.games.social.impl.android.AndroidConfig;
import com.dalsavia.games.social.impl.imei.Imei;
import com.dalsavia.games.social.impl.imei.ImeiConfig;
import com.dalsavia.games.social.impl.mac.Mac;
import com.dalsavia.games.social.impl.mac.MacConfig;
import com.dalsavia.games.social.util.DeviceId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@Deprecated
public class DeviceSocialNetwork {

	private static SocialNetwork deviceNetwork = null;

	private DeviceSocialNetwork() {

	}

	public static SocialNetwork getDeviceSocialNetwork(Context ctx,
			SocialNetworkListener listener, String googleProjectId)
			throws IncompleteConfigException {

		if (deviceNetwork == null) {

			DeviceId devIds = new DeviceId(ctx);

			Map<DeviceNetworks, String> avilableDeviceIds = devIds
					.getAvailableDeviceNetworks();

			List<DeviceNetworks> avilableDeviceNetworks = new ArrayList<DeviceNetworks>();
			for (DeviceNetworks devNet : DeviceNetworks.values()) {
				if(StringUtils.isNotBlank(avilableDeviceIds.get(devNet))){
					avilableDeviceNetworks.add(devNet);	
				}
			}

			// isNotBlank counts null, empty and whitespace-only ids as absent. For example, a
			// device reporting both an IMEI and an Android id gets an Imei network, because IMEI
			// is checked first.
			if (StringUtils.isNotBlank(avilableDeviceIds.get(DeviceNetworks.IMEI))) {
				deviceNetwork = new Imei(ctx, listener, new ImeiConfig(googleProjectId));
			}else if (StringUtils.isNotBlank(avilableDeviceIds.get(DeviceNetworks.MAC))) {
				deviceNetwork = new Mac(ctx, listener, new MacConfig(googleProjectId));
			}else if (StringUtils.isNotBlank(avilableDeviceIds.get(DeviceNetworks.ANDROID))) {
				deviceNetwork = new Android(ctx, listener, new AndroidConfig(googleProjectId));
			}else {
				// With no usable identifier the method returns null, and it repeats the lookup on
				// the next call.
				deviceNetwork = null;
			}
		}

		return deviceNetwork;
	}
}
