// Stand-in for org.bukkit.persistence.PersistentDataType and its primitive constants.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    /**
     * Only these six constants exist here; Bukkit's PersistentDataType also has SHORT, array types
     * and TAG_CONTAINER.
     */
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<Float, Float> FLOAT = new PrimitivePersistentDataType<>(Float.class);
    PersistentDataType<Double, Double> DOUBLE = new PrimitivePersistentDataType<>(Double.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex, PersistentDataAdapterContext context);

    C fromPrimitive(P primitive, PersistentDataAdapterContext context);

    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> primitiveType;

        PrimitivePersistentDataType(Class<P> primitiveType) {
            this.primitiveType = primitiveType;
        }

        public Class<P> getPrimitiveType() {
            return primitiveType;
        }

        public Class<P> getComplexType() {
            return primitiveType;
        }

        public P toPrimitive(P complex, PersistentDataAdapterContext context) {
            return complex;
        }

        public P fromPrimitive(P primitive, PersistentDataAdapterContext context) {
            return primitive;
        }
    }
}
