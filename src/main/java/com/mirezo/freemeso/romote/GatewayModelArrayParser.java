/*
 * Adds nothing to GatewayModelArrayParser2; the constructor hands clazz up unchanged.
 */
package com.mirezo.freemeso.romote;

/** The code-"0" array envelope: the same parser as GatewayModelArrayParser2. */
public class GatewayModelArrayParser<T> extends GatewayModelArrayParser2<T> {

    public GatewayModelArrayParser(Class<T> clazz) {
        super(clazz);
    }
}
