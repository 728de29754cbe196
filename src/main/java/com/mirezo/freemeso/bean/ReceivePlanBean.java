package com.mirezo.freemeso.bean;

/**
 * The plan the server made from an uploaded KML/KMZ file; the same fields as a listed plan.
 */
public class ReceivePlanBean extends PlanDownLoadData {
}
