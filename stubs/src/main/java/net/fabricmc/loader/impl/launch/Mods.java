// Stand-in for Fabric Loader's mod discovery: every fabric.mod.json on the class path, read plainly.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Mods {
    /** One mod: its id, entrypoint classes and mixin config names. */
    public record Mod(String id, List<String> main, List<String> client, List<String> mixins) {}

    private static List<Mod> all;

    private Mods() {}

    public static synchronized List<Mod> all() {
        if (all != null) return all;
        List<Mod> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    JsonObject entry = o.has("entrypoints") ? o.getAsJsonObject("entrypoints") : new JsonObject();
                    List<String> mixins = new ArrayList<>();
                    if (o.has("mixins")) {
                        for (JsonElement m : o.getAsJsonArray("mixins")) {
                            // Each mixin config here is added whatever the object form's
                            // "environment" says. Fabric Loader adds a config only in the
                            // environment it names.
                            mixins.add(m.isJsonObject() ? m.getAsJsonObject().get("config").getAsString() : m.getAsString());
                        }
                    }
                    found.add(new Mod(o.get("id").getAsString(), strings(entry.getAsJsonArray("main")),
                            strings(entry.getAsJsonArray("client")), mixins));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        all = Collections.unmodifiableList(found);
        return all;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        // Each entrypoint must be a plain string here. Fabric Loader also takes an object that
        // names the class in "value", with an optional "adapter".
        if (a != null) a.forEach(e -> out.add(e.getAsString()));
        return out;
    }
}
