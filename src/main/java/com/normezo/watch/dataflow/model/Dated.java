/*
 * A contract for types that report their date as a String.
 */
package com.normezo.watch.dataflow.model;

public interface Dated {
    String getDate();
}
