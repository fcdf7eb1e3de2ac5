// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): literal or translatable text with a
// style and siblings; translations resolve through net.minecraft.locale.Language.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    /** This component's own text, without siblings. */
    private String ownText() {
        if (key == null) return literal;
        return format(Language.getInstance().getOrDefault(key), args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /** Fills %s, %n$s and %% like String.format; component arguments give their text. */
    static String format(String pattern, Object[] args) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        // Minecraft shows the whole pattern unformatted when any placeholder is not %s or points
        // past the arguments. This stub keeps such a conversion as written, drops an out-of-range
        // %s, and still fills the rest.
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String conv = m.group(2);
            if (conv.equals("%")) {
                out.append('%');
                continue;
            }
            if (!conv.equals("s")) {
                // Only %s is a translation placeholder; anything else stays as written.
                out.append(m.group());
                continue;
            }
            int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (idx >= 0 && idx < args.length) {
                Object a = args[idx];
                out.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            }
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
