// Stand-in for Create 6 com.simibubi.create.content.redstone.link.IRedstoneLinkable: a transmitter or receiver on the redstone link network.
package com.simibubi.create.content.redstone.link;

import net.createmod.catnip.data.Couple;
import net.minecraft.class_2338;

public interface IRedstoneLinkable {
    int getTransmittedStrength();

    void setReceivedStrength(int power);

    boolean isListening();

    boolean isAlive();

    Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey();

    class_2338 getLocation();
}
