// Stand-in for Create 6 com.simibubi.create.foundation.utility.CreateLang: translations under Create's "create." key prefix.
package com.simibubi.create.foundation.utility;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class CreateLang {
    private CreateLang() {}

    public static class_5250 translateDirect(String key, Object... args) {
        return class_2561.method_43469("create." + key, args);
    }
}
