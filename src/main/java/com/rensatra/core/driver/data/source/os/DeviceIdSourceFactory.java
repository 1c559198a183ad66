/*
 * Gives injected code a DeviceIdSource through a typed Factory, so get() needs no cast.
 * InstanceHolder's static field is set when the holder class is first initialized.
 */
package com.rensatra.core.driver.data.source.os;

import dagger.internal.Factory;

/**
 * Every get() builds a new DeviceIdSource, so the one shared factory instance holds no state.
 */
public final class DeviceIdSourceFactory implements Factory<DeviceIdSource> {

    public static final class InstanceHolder {
        private static final DeviceIdSourceFactory instance = new DeviceIdSourceFactory();

        public static DeviceIdSourceFactory getInstance() {
            return instance;
        }
    }

    @Override
    public final DeviceIdSource get() {
        return new DeviceIdSource();
    }

}
