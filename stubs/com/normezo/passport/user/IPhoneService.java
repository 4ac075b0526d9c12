package com.normezo.passport.user;

/** Stand-in for the passport SDK's phone service handle (no member is called). */
public interface IPhoneService {
}
