/*
 * Stand-in for the com.redshiftsoft.element library, which no registry serves: a small XML element
 * builder with only the members that the atom.element classes call.
 */
package com.redshiftsoft.element;

import java.util.ArrayList;
import java.util.List;

public class Element {

    private final String name;
    private final StringBuilder attributes = new StringBuilder();

    /** Child elements and markup, rendered in the order they were added. */
    protected final List<Object> content = new ArrayList<>();

    public Element(String name) {
        this.name = name;
    }

    public void add(Element child) {
        content.add(child);
    }

    /** Adds text, escaped. */
    public void addText(String text) {
        content.add(escape(text));
    }

    public void addAttribute(String attributeName, String value) {
        attributes.append(' ').append(attributeName).append("=\"").append(escape(value)).append('"');
    }

    /** Written as the xmlns attribute. */
    public void setXMLNamespace(String uri) {
        addAttribute("xmlns", uri);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("<").append(name).append(attributes);
        if (content.isEmpty()) {
            return b.append("/>").toString();
        }
        b.append('>');
        for (Object child : content) {
            b.append(child);
        }
        return b.append("</").append(name).append('>').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
