// Stand-in for Create 6 com.simibubi.create.content.contraptions.ControlledContraptionEntity: the contraption a bearing turns.
package com.simibubi.create.content.contraptions;

public class ControlledContraptionEntity {
    private final Contraption contraption;

    public ControlledContraptionEntity(Contraption contraption) {
        this.contraption = contraption;
    }

    public Contraption getContraption() {
        return contraption;
    }
}
