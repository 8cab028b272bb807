// Stand-in for the Paper API: a PersistentDataType made of two conversion functions.
package standin.data;

import java.util.function.Function;
import org.bukkit.persistence.PersistentDataType;

public final class DataType<P, C> implements PersistentDataType<P, C> {
    private final Class<P> primitive;
    private final Class<C> complex;
    private final Function<C, P> toPrimitive;
    private final Function<P, C> fromPrimitive;

    public DataType(Class<P> primitive, Class<C> complex, Function<C, P> toPrimitive, Function<P, C> fromPrimitive) {
        this.primitive = primitive;
        this.complex = complex;
        this.toPrimitive = toPrimitive;
        this.fromPrimitive = fromPrimitive;
    }

    @Override public Class<P> getPrimitiveType() { return primitive; }
    @Override public Class<C> getComplexType() { return complex; }
    @Override public P toPrimitive(C value) { return toPrimitive.apply(value); }
    @Override public C fromPrimitive(P value) { return fromPrimitive.apply(value); }
}
