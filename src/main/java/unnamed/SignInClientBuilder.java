/*
 * Extends the Play services AbstractClientBuilder for SignInClientImpl, but buildClient never
 * returns, so any attempt to build a client through it fails with an error.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api.AbstractClientBuilder;
import com.google.android.gms.common.api.Api.Client;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class SignInClientBuilder extends AbstractClientBuilder<SignInClientImpl, Object>
{
    @Override
    public final Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object o,
            ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener)
    {
        // NoSuchMethodError is an Error, not an Exception, so a catch for Exception will not stop
        // it.
        throw new NoSuchMethodError();
    }
}
