// Stand-in for DataFixerUpper (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

// Fields of a record O (each a MapCodec read through its getter) and the function building F from their values.
public final class RecordCodecBuilder<O, F> {
    private final List<Function<O, ?>> getters;
    private final List<MapCodec<?>> fields;
    private final Function<Object[], F> make;

    private RecordCodecBuilder(List<Function<O, ?>> getters, List<MapCodec<?>> fields, Function<Object[], F> make) {
        this.getters = getters;
        this.fields = fields;
        this.make = make;
    }

    @SuppressWarnings("unchecked")
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(List.of(getter), List.of(codec), a -> (F) a[0]);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> b = builder.apply(new Instance<>());
        return new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[b.fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = b.fields.get(i).decode(ops, input);
                    // Decoding stops at the first field that fails and reports only its error,
                    // unlike DataFixerUpper, which decodes every field and joins the errors of all
                    // failing ones.
                    if (r.error().isPresent()) return DataResult.error(r.error().get()::message);
                    values[i] = r.result().orElse(null);
                }
                return DataResult.success(b.make.apply(values));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
                for (int i = 0; i < b.fields.size(); i++) {
                    DataResult<?> r = encodeField(b.fields.get(i), b.getters.get(i).apply(input), ops, out);
                    // Encoding likewise stops at the first failing field, where DataFixerUpper
                    // still encodes the remaining fields and joins all their errors.
                    if (r.error().isPresent()) return DataResult.error(r.error().get()::message);
                }
                return DataResult.success(out);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <A, T> DataResult<Map<String, T>> encodeField(MapCodec<A> codec, Object value, DynamicOps<T> ops, Map<String, T> out) {
        return codec.encode((A) value, ops, out);
    }

    public static final class Instance<O> {
        // Joins the parts' fields in order; make receives one value per part.
        public <R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> parts, Function<Object[], R> make) {
            List<Function<O, ?>> getters = new ArrayList<>();
            List<MapCodec<?>> fields = new ArrayList<>();
            parts.forEach(p -> {
                getters.addAll(p.getters);
                fields.addAll(p.fields);
            });
            return new RecordCodecBuilder<>(getters, fields, values -> {
                Object[] args = new Object[parts.size()];
                int at = 0;
                for (int i = 0; i < args.length; i++) {
                    RecordCodecBuilder<O, ?> p = parts.get(i);
                    args[i] = p.make.apply(Arrays.copyOfRange(values, at, at + p.fields.size()));
                    at += p.fields.size();
                }
                return make.apply(args);
            });
        }

        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>(List.of(t1));
        }

        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(List.of(t1, t2));
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(List.of(t1, t2, t3));
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(List.of(t1, t2, t3, t4));
        }

        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(List.of(t1, t2, t3, t4, t5));
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new Products.P6<>(List.of(t1, t2, t3, t4, t5, t6));
        }

        public <T1, T2, T3, T4, T5, T6, T7> Products.P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
            return new Products.P7<>(List.of(t1, t2, t3, t4, t5, t6, t7));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) {
            return new Products.P8<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8));
        }
    }
}
