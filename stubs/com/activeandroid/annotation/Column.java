/*
 * Stand-in for ActiveAndroid's @Column (the library is not served): a stored field, with the options the beans use.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks ActiveAndroid's length, unique, onUniqueConflict, onNullConflict, onDelete and onUpdate
 * options.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name() default "";

    boolean notNull() default false;

    boolean index() default false;

    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};

    String[] indexGroups() default {};
}
