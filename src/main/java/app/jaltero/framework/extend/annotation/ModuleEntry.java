package app.jaltero.framework.extend.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plug-in's entry class: a public no-argument constructor and {@code public void
 * init(Context)}, run once at the app's start when the class is named in {@code
 * R.array.module_entries}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleEntry {
}
