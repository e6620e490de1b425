package com.peltevio.pointblank.dagger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A scoping annotation to permit objects whose lifetime should conform to the life of the
 * activity to be memorized in the correct component.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PerScene {
}
