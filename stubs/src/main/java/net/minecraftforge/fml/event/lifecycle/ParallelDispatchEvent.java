// Stand-in for Forge's ParallelDispatchEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

// Work queued by the handlers runs when the launcher calls runQueuedWork() after posting the event.
public class ParallelDispatchEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queued.add(() -> {
            try {
                work.run();
                future.complete(null);
            } catch (RuntimeException ex) {
                future.completeExceptionally(ex);
                throw ex;
            }
        });
        return future;
    }

    public void runQueuedWork() {
        List<Runnable> work = new ArrayList<>(queued);
        queued.clear();
        work.forEach(Runnable::run);
    }
}
