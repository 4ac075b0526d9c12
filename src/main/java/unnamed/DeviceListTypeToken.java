/*
 * Gson TypeToken that captures List<Device>, so Gson can read a JSON array into typed Device
 * objects.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;

import java.util.List;

public class DeviceListTypeToken extends TypeToken<List<Device>> {

    public DeviceListTypeToken(DeviceManager manager) {
    }
}
