// Stand-in for NeoForge's InputEvent: only the mouse wheel; cancelling it keeps the notch from
// the game.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {

    /**
     * Vertical delta only, unlike NeoForge's, which also has horizontal delta and mouse state.
     */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {

        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }
    }
}
