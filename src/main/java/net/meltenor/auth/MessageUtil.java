/*
 * Turns text with '&' formatting codes into a chat component built from literal segments, each
 * styled with the code that last preceded it.
 */
package net.meltenor.auth;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class MessageUtil {
    private MessageUtil() {
    }

    // Converts '&'-prefixed formatting codes into styled chat components.
    public static Component colored(String text) {
        MutableComponent result = Component.empty();
        StringBuilder segment = new StringBuilder();
        ChatFormatting formatting = null;

        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            ChatFormatting nextFormatting;
            // '&' starts a code only when the next character is a known code; otherwise, including
            // a trailing '&', it stays as text, so "&aHi &zX" gives "Hi &zX" in green.
            if (character == '&'
                    && index + 1 < text.length()
                    && (nextFormatting = ChatFormatting.getByCode(text.charAt(index + 1))) != null) {
                append(result, segment, formatting);
                segment.setLength(0);
                // A new code replaces the previous one rather than combining with it, so "&l&cX"
                // renders only red.
                formatting = nextFormatting;
                // Skips the code character so it isn't added to the text.
                index++;
            } else {
                segment.append(character);
            }
        }

        // Flushes the text after the last code.
        append(result, segment, formatting);
        return result;
    }

    private static void append(MutableComponent result, StringBuilder segment, ChatFormatting formatting) {
        // Empty segments, such as between two adjacent codes, add no part.
        if (segment.isEmpty()) {
            return;
        }
        MutableComponent part = Component.literal(segment.toString());
        if (formatting != null) {
            part.withStyle(formatting);
        }
        result.append(part);
    }
}
