// Stand-in for Fabric API net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener:
// an identified listener whose reload (method_14491) runs on the reloading thread.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
