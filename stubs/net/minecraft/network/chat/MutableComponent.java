// Stand-in for Minecraft's MutableComponent: text with its formatting and the parts appended to it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> style = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        style.add(formatting);
        return this;
    }

    @Override
    public String toString() {
        // Section-sign codes, then the text, then the siblings, where Minecraft's toString gives a
        // debug description instead.
        StringBuilder string = new StringBuilder();
        style.forEach(string::append);
        string.append(text);
        siblings.forEach(string::append);
        return string.toString();
    }
}
