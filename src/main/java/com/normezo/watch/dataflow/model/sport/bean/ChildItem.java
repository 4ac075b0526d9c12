package com.normezo.watch.dataflow.model.sport.bean;

/**
 * One nested sport of a {@link SportSummary}.
 */
public class ChildItem {
}
