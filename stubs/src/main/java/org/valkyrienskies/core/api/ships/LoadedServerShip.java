// Stand-in for Valkyrien Skies core org.valkyrienskies.core.api.ships.LoadedServerShip: a loaded server ship with a slug and attachments by class.
package org.valkyrienskies.core.api.ships;

public interface LoadedServerShip extends ServerShip {
    <T> T getAttachment(Class<T> type);

    <T> void setAttachment(Class<T> type, T value);

    void setSlug(String slug);
}
