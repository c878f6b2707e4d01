// Stand-in for the fuzz UI/util toolkit (not served by any registry): marks setupXxx(View), called
// by PowerInflater with view xxx, and onClickXxx(View), wired as view xxx's click listener.
package com.fuzz.android.powerinflater.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PIMethod {
    int id() default 0;
}
