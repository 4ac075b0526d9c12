package com.normezo.passport.user;

/** Stand-in for the passport SDK's mail service handle (no member is called). */
public interface IMailService {
}
