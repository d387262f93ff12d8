package com.obronix.common.user.api;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The audit block of a user model. Its content is kept as the server sends it in the model's
 * original JSON; this type only holds the key's place.
 */
@Keep
public class AuditEntity implements Serializable {
}
