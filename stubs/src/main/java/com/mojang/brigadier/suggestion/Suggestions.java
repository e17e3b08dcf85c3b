// Small working replacement for Brigadier (Minecraft's command parser): the suggested words.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
