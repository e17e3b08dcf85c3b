// Small working replacement for Brigadier (Minecraft's command parser): the command tree, its parser and
// its suggestions. Words are separated by single spaces; literals match before arguments.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.split(" ");
        ArgumentBuilder<S> node = walk(words, words.length, context);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: /" + input);
        }
        return node.getCommand().run(context);
    }

    /** What the command suggests for the last word of {@code input}, sorted. */
    public List<String> getCompletionSuggestions(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.split(" ", -1);
        TreeSet<String> suggestions = new TreeSet<>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
        try {
            ArgumentBuilder<S> node = walk(words, words.length - 1, context);
            SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
            for (ArgumentBuilder<S> child : node.getChildren()) {
                if (!child.getRequirement().test(source)) {
                    continue;
                }
                if (child.getType() == null) {
                    builder.suggest(child.getName());
                } else if (child.getSuggestions() != null) {
                    // Joins each suggestion future and returns a plain sorted list of strings.
                    // Real Brigadier's getCompletionSuggestions returns a CompletableFuture of
                    // Suggestions instead.
                    child.getSuggestions().getSuggestions(context, builder).join();
                }
            }
            suggestions.addAll(builder.build().list());
        } catch (CommandSyntaxException e) {
            // nothing to suggest after a word that does not parse
        }
        return List.copyOf(suggestions);
    }

    private ArgumentBuilder<S> walk(String[] words, int count, CommandContext<S> context)
            throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        for (int i = 0; i < count; i++) {
            node = child(node, words[i], context);
        }
        return node;
    }

    private ArgumentBuilder<S> child(ArgumentBuilder<S> node, String word, CommandContext<S> context)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S> child : node.getChildren()) {
            if (child.getType() == null && child.getName().equals(word)
                    && child.getRequirement().test(context.getSource())) {
                return child;
            }
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S> child : node.getChildren()) {
            if (child.getType() != null && child.getRequirement().test(context.getSource())) {
                try {
                    context.putArgument(child.getName(), child.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
