// Stand-in for the fuzz UI/util toolkit (not served by any registry): marks a field that
// PowerInflater sets to the view of id(), or of the id named like the field.
package com.fuzz.android.powerinflater.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PIView {
    int id() default 0;
}
