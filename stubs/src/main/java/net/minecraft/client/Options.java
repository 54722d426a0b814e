// Stand-in for net.minecraft.client.Options (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * The real Options is built with the client and a game folder and loads saved settings; this one
 * starts from fixed defaults and stores nothing.
 */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEY_D, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.KEY_LCONTROL, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, "key.categories.inventory");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", KeyConflictContext.UNIVERSAL, InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyConflictContext.UNIVERSAL, InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /**
     * Lists ten mappings; the real array holds every vanilla mapping, such as chat and the hotbar
     * slots, and Forge appends each registered mod mapping to it.
     */
    public final KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyInventory};
    {
        KeyMapping.ownedByClient(keyMappings);
    }
    public int fov = 70;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final Set<PlayerModelPart> modelParts = EnumSet.allOf(PlayerModelPart.class);

    public boolean isModelPartEnabled(PlayerModelPart part) { return modelParts.contains(part); }
    public void toggleModelPart(PlayerModelPart part, boolean enabled) { if (enabled) modelParts.add(part); else modelParts.remove(part); }

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
