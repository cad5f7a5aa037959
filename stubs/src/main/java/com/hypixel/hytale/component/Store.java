package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.EntityEventSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game server's class: holds the external data, the registered event systems,
 * and hands each event to the systems of its type.
 */
public class Store<ECS> {
    private final ECS externalData;
    private final List<EntityEventSystem<ECS, ?>> systems = new ArrayList<>();

    public Store(ECS externalData) {
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return externalData;
    }

    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> componentType) {
        for (Object component : ref.components) {
            if (componentType.type.isInstance(component)) return componentType.type.cast(component);
        }
        return null;
    }

    public void registerSystem(EntityEventSystem<ECS, ?> system) {
        systems.add(system);
    }

    @SuppressWarnings("unchecked")
    public void invoke(Object event) {
        for (EntityEventSystem<ECS, ?> system : systems) {
            if (system.getEventType().isInstance(event)) {
                ((EntityEventSystem<ECS, Object>) system).handle(0, new ArchetypeChunk<>(), this,
                        new CommandBuffer<>(externalData), event);
            }
        }
    }
}
