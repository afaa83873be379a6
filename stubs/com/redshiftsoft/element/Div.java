/*
 * Stand-in for the com.redshiftsoft.element library, which no registry serves: a div element whose
 * content is the given XHTML markup, written as is.
 */
package com.redshiftsoft.element;

public class Div extends Element {

    public Div(String xhtml) {
        super("div");
        content.add(xhtml);
    }
}
