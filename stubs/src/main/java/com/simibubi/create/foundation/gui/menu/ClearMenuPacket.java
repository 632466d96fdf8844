// Stand-in for Create 6 com.simibubi.create.foundation.gui.menu.ClearMenuPacket: asks the server to empty the ghost slots of the open menu (plain data).
package com.simibubi.create.foundation.gui.menu;

public record ClearMenuPacket() {
}
