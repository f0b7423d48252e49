package com.miri.android.comm.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the outside helper library com.miri.android.comm (not served by any registry):
 * the view ids whose events ViewInject binds to the annotated method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnCheckBoxCheckedChange {
    int[] value();
}
