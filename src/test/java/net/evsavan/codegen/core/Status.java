package net.evsavan.codegen.core;

import net.evsavan.commons.lang.Enume;

/**
 * A test enum stored in a VARCHAR column.
 */
public enum Status implements Enume {
    /**
     * These values are stored in a VARCHAR column; the serializer test expects
     * enumeString(Status.class, 10) for them.
     */
    ACTIVE, CLOSED
}
