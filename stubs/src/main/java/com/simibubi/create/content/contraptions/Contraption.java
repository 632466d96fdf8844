// Stand-in for Create 6 com.simibubi.create.content.contraptions.Contraption: a moving structure's stall flag and its storage.
package com.simibubi.create.content.contraptions;

public class Contraption {
    /** True while some moving block holds the contraption still. */
    public boolean stalled;
    private final MountedStorageManager storage = new MountedStorageManager();

    public MountedStorageManager getStorage() {
        return storage;
    }
}
