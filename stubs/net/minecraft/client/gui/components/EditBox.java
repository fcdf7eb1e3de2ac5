// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): a one-line text field with filter, responder and caret editing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int textColor = 0xE0E0E0;
    private int cursorPos;
    private int displayPos;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, value.length());
            onValueChange(value);
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    /** Inserts at the caret what fits in the max length; the result must pass the filter. */
    private void insertText(String text) {
        String typed = text.length() > maxLength - value.length() ? text.substring(0, Math.max(0, maxLength - value.length())) : text;
        // There is no selection here, so typing never replaces selected text as it does in
        // Minecraft's EditBox.
        String next = value.substring(0, cursorPos) + typed + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += typed.length();
        onValueChange(value);
    }

    /** Deletes chars before (negative) or after (positive) the caret; the result must pass the filter. */
    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        onValueChange(value);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only Backspace and End act here; Minecraft's EditBox also handles Delete, Home, the
        // arrow keys and the select-all, copy, cut and paste shortcuts.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insertText(String.valueOf(c));
        return true;
    }

    /** Places the caret at the character nearest the click. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int rel = (int) Math.floor(mouseX) - textX();
        displayPos = Math.min(displayPos, value.length());
        String shown = value.substring(displayPos);
        int i = 0;
        while (i < shown.length() && font.width(shown.substring(0, i + 1)) <= rel) i++;
        cursorPos = displayPos + i;
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    private int innerWidth() {
        return bordered ? width - 8 : width;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        // Scroll so the caret stays inside the field.
        displayPos = Math.min(displayPos, cursorPos);
        while (displayPos < cursorPos && font.width(value.substring(displayPos, cursorPos)) > innerWidth()) displayPos++;
        String shown = value.substring(displayPos);
        while (!shown.isEmpty() && font.width(shown) > innerWidth()) shown = shown.substring(0, shown.length() - 1);
        int ty = bordered ? getY() + (height - 8) / 2 : getY();
        graphics.drawString(font, shown, textX(), ty, isEditable ? textColor : 0x707070, true);
        // The caret is drawn on every frame while the field is focused, where Minecraft's blinks.
        if (isFocused() && isEditable) {
            int cx = textX() + font.width(value.substring(displayPos, cursorPos));
            graphics.fill(cx, ty - 1, cx + 1, ty + 1 + font.lineHeight, 0xFFD0D0D0);
        }
    }
}
