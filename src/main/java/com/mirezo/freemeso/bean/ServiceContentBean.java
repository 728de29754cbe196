package com.mirezo.freemeso.bean;

/**
 * A card of the services grid; the cards are placeholders and carry no data yet.
 */
public class ServiceContentBean {
}
