// Stand-in for NeoForge's ModConfigSpec, which no registry here serves: integer values in ranges,
// each at its path of pushed sections, read from a parsed TOML file and kept in range.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

public class ModConfigSpec {
    private final List<IntValue> values;

    private ModConfigSpec(List<IntValue> values) {
        this.values = values;
    }

    /** Takes each value from the file's config, or its default when there is no file or no key. */
    public void load(UnmodifiableConfig config) {
        for (IntValue value : values) {
            Object read = config == null ? null : config.get(value.path);
            value.value = read instanceof Number n
                    ? Math.max(value.min, Math.min(value.max, n.intValue()))
                    : value.defaultValue;
        }
    }

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<IntValue> values = new ArrayList<>();

        /** Comments only go into a written file, and this stand-in writes none. */
        public Builder comment(String comment) {
            return this;
        }

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            sections.remove(sections.size() - 1);
            return this;
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            List<String> path = new ArrayList<>(sections);
            path.add(key);
            IntValue value = new IntValue(path, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class IntValue {
        private final List<String> path;
        private final int defaultValue;
        private final int min;
        private final int max;
        private int value;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public Integer get() {
            return value;
        }
    }
}
