/*
 * Stand-in for Google Play services' sign-in client (a type only; sign-in is not rebuilt).
 */
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.api.Api;

public class SignInClientImpl implements Api.Client {
}
