package com.welrotix.socialapp.widget;

import java.util.HashMap;

/**
 * A list adapter that knows where each section starts: maps a section's first letter to the
 * position of its first row.
 */
public interface SectionIndexed {
    HashMap<String, Integer> getSectionIndex();
}
