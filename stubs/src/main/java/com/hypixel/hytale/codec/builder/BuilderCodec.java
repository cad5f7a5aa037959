package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Stand-in for the game server's class: creates an object and applies the keys of its parent
 * codec, then its own.
 */
public class BuilderCodec<T> implements Codec<T> {
    private final Supplier<T> supplier;
    private final BuilderCodec<? super T> parent;
    private final List<BiConsumer<T, Map<?, ?>>> fields;

    private BuilderCodec(Supplier<T> supplier, BuilderCodec<? super T> parent, List<BiConsumer<T, Map<?, ?>>> fields) {
        this.supplier = supplier;
        this.parent = parent;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> cls, Supplier<T> supplier, BuilderCodec<? super T> parent) {
        return new Builder<>(supplier, parent);
    }

    @Override
    public T decode(Object value) {
        T object = supplier.get();
        apply(object, (Map<?, ?>) value);
        return object;
    }

    private void apply(T object, Map<?, ?> definition) {
        if (parent != null) parent.apply(object, definition);
        for (BiConsumer<T, Map<?, ?>> field : fields) field.accept(object, definition);
    }

    public static class Builder<T> {
        private final Supplier<T> supplier;
        private final BuilderCodec<? super T> parent;
        private final List<BiConsumer<T, Map<?, ?>>> fields = new ArrayList<>();

        private Builder(Supplier<T> supplier, BuilderCodec<? super T> parent) {
            this.supplier = supplier;
            this.parent = parent;
        }

        public Builder<T> documentation(String documentation) {
            return this;
        }

        /** The getter serves encoding, which the stand-in does not do. */
        public <F> Builder<T> append(KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
            fields.add((object, definition) -> {
                F value = codec.get(definition);
                if (value != null) setter.accept(object, value);
            });
            return this;
        }

        public Builder<T> add() {
            return this;
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(supplier, parent, fields);
        }
    }
}
