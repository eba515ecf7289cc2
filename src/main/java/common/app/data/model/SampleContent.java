/*
 * Builds a shared list of ten sample rows once, when the class loads, with ids "1" to "10" and
 * texts "Item 1" to "Item 10".
 */
package common.app.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample rows for the Terrar list.
 */
public class SampleContent {

    public static final List<SampleItem> ITEMS = new ArrayList<>();

    static {
        for (int i = 1; i <= 10; i++) {
            ITEMS.add(new SampleItem(String.valueOf(i), "Item " + i));
        }
    }

    public static class SampleItem {
        public final String id;
        public final String content;

        public SampleItem(String id, String content) {
            this.id = id;
            this.content = content;
        }
    }
}
