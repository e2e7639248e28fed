package com.server.auditor.ssh.client.crypto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A String field of a sync model (a label, a hostname...) that is encrypted with the vault key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LabelCrypto {
    DecryptionFallback decryptionFallback() default DecryptionFallback.NULL;
}
