/*
 * Lets a value type be described as a kotlinx MutableStateFlow: every query except getSerialName
 * answers from the wrapped descriptor, so elements, kind and nullability match it while the name
 * differs.
 */
package app.serial;

import app.proxy.SerialKind;

// Wraps another descriptor under a fixed serial name; everything else is delegated.
public final class SerialDescriptorDelegate implements SerialDescriptor {
    /**
     * Descriptor that every call except the name is forwarded to; it is set once and not checked
     * for null, so a null delegate fails on first use.
     */
    public final SerialDescriptor delegate;

    public SerialDescriptorDelegate(SerialDescriptor delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getSerialName() {
        return "kotlinx.coroutines.flow.MutableStateFlow";
    }

    @Override
    public boolean isNullable() {
        return delegate.isNullable();
    }

    @Override
    public int getElementsCount() {
        return delegate.getElementsCount();
    }

    @Override
    public String getElementName(int index) {
        return delegate.getElementName(index);
    }

    @Override
    public SerialDescriptor getElementDescriptor(int index) {
        return delegate.getElementDescriptor(index);
    }

    @Override
    public boolean isElementOptional(int index) {
        return delegate.isElementOptional(index);
    }

    @Override
    public SerialKind getKind() {
        return delegate.getKind();
    }

    @Override
    public boolean isInline() {
        return delegate.isInline();
    }
}
