/*
 * The constant names travel over the wire through name() and valueOf, so renaming one breaks sync.
 */
package com.normezo.watch.dataflow.sync.bean;

public enum DataType {
    HEALTH, SPORT, FIRST_BEAT
}
