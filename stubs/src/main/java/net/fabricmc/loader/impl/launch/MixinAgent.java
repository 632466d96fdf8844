// Stand-in for Fabric Loader's mixin start-up: a Java agent that starts sponge-mixin, adds the
// mixin configs of every mod found, and hands each class loaded from the class path to Mixin's
// transformer before it is defined.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** The first mixin that failed to apply: the JVM drops what a transformer throws, so the launcher's start stops on it. */
    static volatile Throwable failure;
    private static IMixinTransformer transformer;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (Mods.Mod mod : Mods.all()) mod.mixins().forEach(Mixins::addConfiguration);
        // Client and server run in one process, as in single player: client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        goTo.setAccessible(true);
        goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = StandInMixinService.factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null || name == null
                        || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")) return null;
                String dotted = name.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    if (failure == null) failure = t;
                    throw t;
                }
            }
        });
    }

    /** Every class that a mod's mixin targets, as Mixin's processor read them from the configs. */
    static Set<String> targets() throws ReflectiveOperationException {
        Field processor = transformer.getClass().getDeclaredField("processor");
        processor.setAccessible(true);
        Object configs = processor.get(transformer);
        Field list = configs.getClass().getDeclaredField("configs");
        list.setAccessible(true);
        Set<String> targets = new TreeSet<>();
        for (Object config : (List<?>) list.get(configs)) targets.addAll(((IMixinConfig) config).getTargets());
        return targets;
    }
}
