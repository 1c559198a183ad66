package com.rensatra.core.driver.data.source.os;

import dagger.internal.Factory;

/**
 * Every get() builds a new DeviceIdSource, so the one shared factory instance holds no state.
 */
public final class SourceImplFactory implements Factory<DeviceIdSource> {

    public static final class SourceHolder {
        private static final SourceImplFactory instance = new SourceImplFactory();

        public static SourceImplFactory getInstance() {
            return instance;
        }
    }

    @Override
    public final DeviceIdSource get() {
        return new DeviceIdSource();
    }

}
