package app.serialization;

import java.util.List;

import serializers.Serializer;

/**
 * Picks a serializer for a list of type arguments (library residue; only FixedSerializerResolver
 * extends it, and no screen uses either).
 */
public abstract class PlayerReleaser {
    public abstract Serializer resolve(List<?> config);
}
