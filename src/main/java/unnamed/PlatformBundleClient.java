/*
 * Configures a platform service client for the access-token exchange: it names the
 * get-access-token request and reply message types and a fixed protocol version, and it adds
 * nothing to the request bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.internal.NativeProtocol;
import com.facebook.internal.PlatformServiceClient;

public final class PlatformBundleClient extends PlatformServiceClient {
  public PlatformBundleClient(Context context, String applicationId) {
    super(
        context,
        NativeProtocol.MESSAGE_GET_ACCESS_TOKEN_REQUEST,
        NativeProtocol.MESSAGE_GET_ACCESS_TOKEN_REPLY,
        NativeProtocol.PROTOCOL_VERSION_20121101,
        applicationId);
  }

  @Override
  public void populateRequestBundle(Bundle data) {
    // NOOP, just an empty message
  }
}
