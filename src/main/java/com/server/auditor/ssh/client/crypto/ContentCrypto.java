package com.server.auditor.ssh.client.crypto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A String field of a sync model holding its encrypted content (sync v5), encrypted with the vault key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContentCrypto {
    DecryptionFallback decryptionFallback() default DecryptionFallback.NULL;
}
