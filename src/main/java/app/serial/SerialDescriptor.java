/*
 * Describes a serializable type: its name, nullability, kind, inline flag and indexed elements
 * with their names, descriptors and optional flags.
 */
package app.serial;

import app.proxy.SerialKind;

public interface SerialDescriptor {
    String getSerialName();

    boolean isNullable();

    int getElementsCount();

    String getElementName(int index);

    SerialDescriptor getElementDescriptor(int index);

    boolean isElementOptional(int index);

    SerialKind getKind();

    boolean isInline();
}
