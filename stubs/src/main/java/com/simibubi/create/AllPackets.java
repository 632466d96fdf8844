// Stand-in for Create 6 com.simibubi.create.AllPackets: Create's packet channel; packets sent to the server are recorded (Create's own networking is not rebuilt).
package com.simibubi.create;

import java.util.ArrayList;
import java.util.List;

public final class AllPackets {
    private static final Channel CHANNEL = new Channel();

    private AllPackets() {}

    public static Channel getChannel() {
        return CHANNEL;
    }

    /** Stands in for Create's SimpleChannel. */
    public static final class Channel {
        private final List<Object> sentToServer = new ArrayList<>();

        public void sendToServer(Object packet) {
            sentToServer.add(packet);
        }

        /** Packets sent so far, oldest first. */
        public List<Object> getSentToServer() {
            return sentToServer;
        }
    }
}
