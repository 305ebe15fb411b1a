package serializers;

/**
 * A serializer that FixedSerializerResolver hands out (library residue; no screen uses it).
 */
public interface Serializer {
}
