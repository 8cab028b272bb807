// Stand-in for the Paper API: how a value is stored in a persistent data container.
package org.bukkit.persistence;

import standin.data.DataType;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new DataType<>(Byte.class, Byte.class, v -> v, v -> v);
    PersistentDataType<Integer, Integer> INTEGER = new DataType<>(Integer.class, Integer.class, v -> v, v -> v);
    PersistentDataType<Long, Long> LONG = new DataType<>(Long.class, Long.class, v -> v, v -> v);
    PersistentDataType<Double, Double> DOUBLE = new DataType<>(Double.class, Double.class, v -> v, v -> v);
    PersistentDataType<String, String> STRING = new DataType<>(String.class, String.class, v -> v, v -> v);
    PersistentDataType<Byte, Boolean> BOOLEAN = new DataType<>(Byte.class, Boolean.class, v -> (byte) (v ? 1 : 0), v -> v != 0);

    Class<P> getPrimitiveType();
    Class<C> getComplexType();
    P toPrimitive(C complex);
    C fromPrimitive(P primitive);
}
