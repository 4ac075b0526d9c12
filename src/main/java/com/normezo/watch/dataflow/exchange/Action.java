/*
 * An empty type with no fields or behaviour of its own.
 */
package com.normezo.watch.dataflow.exchange;

public class Action {
}
