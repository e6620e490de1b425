/*
 * Produces the HTTP logger by calling the module's provideRiffsyLogger, and rejects a null result.
 * Each get() makes a new logger, which starts with logging off.
 */
package com.peltevio.pointblank.network.riffsy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RiffsyApiModule_ProvideRiffsyLoggerFactory implements Factory<RiffsyApiModule.RiffsyLogger> {

    private final RiffsyApiModule module;

    public RiffsyApiModule_ProvideRiffsyLoggerFactory(RiffsyApiModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public RiffsyApiModule.RiffsyLogger get() {
        return Preconditions.checkNotNull(
                module.provideRiffsyLogger(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RiffsyApiModule.RiffsyLogger> create(RiffsyApiModule module) {
        return new RiffsyApiModule_ProvideRiffsyLoggerFactory(module);
    }
}
