// Plain stand-in for Minecraft: the English texts of the translation keys, from the lang files of the
// loaded mods.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    public static void load(InputStream json) {
        TEXTS.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(json, StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {
                }.getType()));
    }

    /** The text of {@code key}; an unknown key shows as itself. */
    public static String getOrDefault(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
