/*
 * Supplies the date pattern String from DateFormatModule. It has no dependencies, so each get()
 * only calls the module and null-checks the result.
 */
package com.ralrono.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DateFormatFactory implements Factory<String> {
    private final DateFormatModule module;

    public DateFormatFactory(DateFormatModule module) {
        assert module != null;
        this.module = module;
    }

    public String provideDateFormat() {
        // A null from the module becomes a NullPointerException here instead of reaching callers.
        return Preconditions.checkNotNull(this.module.provideDateFormat(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<String> create(DateFormatModule module) {
        return new DateFormatFactory(module);
    }

    @Override
    public String get() {
        return this.provideDateFormat();
    }
}
