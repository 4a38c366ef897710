// Stand-in for NeoForge's DeferredRegister: a mod's entries, created once when the mod hands the
// register to the game; each holder gives that one object.
package net.neoforged.neoforge.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {

    private final String namespace;
    private final Map<String, Supplier<? extends T>> factories = new LinkedHashMap<>();
    private final Map<String, T> entries = new HashMap<>();

    private DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static DeferredRegister<Item> createItems(String modid) {
        return new DeferredRegister<>(modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> factory) {
        factories.put(name, factory);
        return () -> {
            T entry = entries.get(name);
            if (entry == null) throw new IllegalStateException("Registry entry not present: " + namespace + ":" + name);
            return (I) entry;
        };
    }

    /**
     * Ignores the bus and runs each factory at once; NeoForge instead listens on the bus and
     * creates entries during the registry event.
     */
    public void register(IEventBus modBus) {
        factories.forEach((name, factory) -> entries.put(name, factory.get()));
    }
}
